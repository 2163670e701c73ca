/*
 * Request body carrying one integer verification type, read and written through a getter and
 * setter.
 */
package com.daltavex.allfree.model;

public class GetVerificationRequest {
    public int verificaType;

    public int getVerificaType() {
        return verificaType;
    }

    public void setVerificaType(int verificaType) {
        this.verificaType = verificaType;
    }
}

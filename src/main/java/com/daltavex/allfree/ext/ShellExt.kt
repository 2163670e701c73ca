/*
 * Runs a shell command through Runtime.exec and returns its standard output, then a newline, then
 * its standard error. A helper thread reads the error stream while the calling thread reads
 * standard output.
 */
package com.daltavex.allfree.ext

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

/**
 * 执行shell
 */
fun executeCmd(command:String):String{
    val runtime = Runtime.getRuntime()
    val process = runtime.exec(command)
    val success = BufferedReader(InputStreamReader(process.inputStream))
    val error = BufferedReader(InputStreamReader(process.errorStream))
    val stringBuilder = StringBuilder()
    val stringBuilder1 = StringBuilder()
    try {
        // Reading stderr on its own thread stops a full error pipe from stalling the process while
        // stdout is still being read.
        val errorReader = Thread {
            try {
                var error_line = error.readLine()
                while (error_line != null){
                    stringBuilder1.append(error_line)
                    error_line = error.readLine()
                }
            } catch (e: IOException) {
            }
        }
        errorReader.start()
        var line = success.readLine()
        while (line != null){
            // readLine strips line breaks, so lines from the same stream are joined with no
            // separator.
            stringBuilder.append(line)
            line = success.readLine()
        }
        // join ensures stringBuilder1 holds all of stderr before it is read below.
        errorReader.join()
        process.waitFor()
    } finally {
        process.destroy()
        success.close()
        error.close()
    }
    // Example: stdout "a" and empty stderr give "a\n".
    return stringBuilder.toString() +"\n"+ stringBuilder1.toString()
}

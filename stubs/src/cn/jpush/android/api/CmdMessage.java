// Stand-in for the JPush (cn.jpush.android) CmdMessage type. A plain stand-in, not the real SDK: the app only uses it
// as a callback parameter type.
package cn.jpush.android.api;

public class CmdMessage {
}

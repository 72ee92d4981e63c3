// Stand-in for Tencent YSDK's sign-in record: flag 0 means signed in.
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag = -1;
    public String open_id = "";

    @Override
    public String toString() {
        return "UserLoginRet{flag=" + flag + ", open_id=" + open_id + "}";
    }
}

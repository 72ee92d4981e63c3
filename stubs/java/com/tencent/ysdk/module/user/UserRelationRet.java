// Stand-in for Tencent YSDK's relation result; the stand-in never sends one.
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}

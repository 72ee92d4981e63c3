// Stand-in for Tencent YSDK's wake-up result; the stand-in never sends one.
package com.tencent.ysdk.module.user;

public class WakeupRet {
}

// Stand-in for the WeChat SDK's BaseReq (not the real SDK): a request from WeChat; none is ever sent here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}

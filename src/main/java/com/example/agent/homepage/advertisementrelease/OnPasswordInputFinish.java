/*
 * Callback with one no-argument method, signalling that password entry has finished.
 */
package com.example.agent.homepage.advertisementrelease;

//密码输入完成的接口
public interface OnPasswordInputFinish {
    public void inputFinish();
}

package cn.garrotro.miao.sdk.healthevaluate;

/**
 * Receives the result of init, login and jump; codes 0 to 5 give a success and a failure code for
 * each step.
 */
public interface IMMHealthEvaluate {

    /**
     * @category 初始化成功
     */
    int INIT_SUCCESS = 0;


    /**
     * @category 初始化失败
     */
    int INIT_FAIL = 1;

    /**
     * @category 登录成功
     */
    int LOGIN_SUCCESS = 2;

    /**
     * @category 登入失败
     */
    int LOGIN_FAIL = 3;

    /**
     * @category 跳转成功
     */
    int JUMP_SUCCESS = 4;
    /**
     * @category 跳转失败
     */
    int JUMP_FAIL = 5;

    /**
     *
     * @param code  结果码
     * @param msg   结果信息
     */
    void onResult(int code, String msg);
}

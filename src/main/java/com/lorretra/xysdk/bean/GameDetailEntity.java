package com.lorretra.xysdk.bean;

import java.io.Serializable;

/**
 * 市场应用详情应答（getappinfo），调用方只判断能否解析
 */
public class GameDetailEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}

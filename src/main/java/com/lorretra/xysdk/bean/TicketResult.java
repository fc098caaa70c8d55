package com.lorretra.xysdk.bean;

/**
 * 只读取rc的应答
 */
public class TicketResult extends BaseResultBean {

    private static final long serialVersionUID = 1L;
}

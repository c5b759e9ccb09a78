/*
 * The full list of message types, unpaged, in datas.
 */
package com.lorbera.user.model;

import java.util.List;

/**
 * 消息类型列表
 */
public class MsgTypeResultModel {
    private List<MsgTypeModel> datas;

    public List<MsgTypeModel> getDatas() {
        return datas;
    }
}

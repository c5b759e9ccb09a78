package com.lorbera.schoollife.model;

/**
 * 活动报名的返回
 */
public class OrderModle {
}

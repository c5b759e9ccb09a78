package com.lorbera.user.config;

/**
 * @describe 系统常量
 */
public class UserAppConstants {
}

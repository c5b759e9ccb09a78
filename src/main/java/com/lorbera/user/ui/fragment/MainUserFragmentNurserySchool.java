package com.lorbera.user.ui.fragment;

/**
 * 幼儿园教师的"我的"（菜单由服务器按当前角色和学段返回）
 */
public class MainUserFragmentNurserySchool extends BaseMainUserFragment {
}

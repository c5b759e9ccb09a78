package com.lorbera.micro.lesson.model;

/**
 * 任务的成员
 */
public class MemeberMoudle {
}

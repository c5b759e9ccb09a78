/*
 * Carries one class entry as a mutable bean: identifiers, a name, a play URL, a serial number, two
 * int status codes and a list of RecordSubjectModel entries. Each field has a matching getter and
 * setter with no validation, so any value, null included, is stored as given. The ints default to
 * 0, and the strings and the list default to null until they are set.
 */
package com.lorbera.micro.model;

import java.util.List;

public class RecordClassModel {

      /**
       * pushflowStatus is never interpreted inside this class; it is only stored and returned
       * unchanged.
       */
      private int pushflowStatus;
      /**
       * 班级ID
       */
      private String clazzId;

      /**
       * 班级名称
       */
      private String clazzName;

      /**
       * 年级ID
       */
      private String gradeId;

      /**
       * 班主任ID
       */
      private String headTeacherId;

      /**
       * 直播地址
       */
      private String play_url;

      private String serialNumber;

      /**
       * 状态
       */
      private int stageState;

      /**
       * The setter keeps the list reference it receives and the getter returns that same
       * reference, so changes made through either one are shared with the caller.
       */
      private List<RecordSubjectModel> subjectVOList;

       public int getPushflowStatus() {
              return pushflowStatus;
       }

       public void setPushflowStatus(int pushflowStatus) {
              this.pushflowStatus = pushflowStatus;
       }

       public String getClazzId() {
              return clazzId;
       }

       public void setClazzId(String clazzId) {
              this.clazzId = clazzId;
       }

       public String getClazzName() {
              return clazzName;
       }

       public void setClazzName(String clazzName) {
              this.clazzName = clazzName;
       }

       public String getGradeId() {
              return gradeId;
       }

       public void setGradeId(String gradeId) {
              this.gradeId = gradeId;
       }

       public String getHeadTeacherId() {
              return headTeacherId;
       }

       public void setHeadTeacherId(String headTeacherId) {
              this.headTeacherId = headTeacherId;
       }

       public String getPlay_url() {
              return play_url;
       }

       public void setPlay_url(String play_url) {
              this.play_url = play_url;
       }

       public String getSerialNumber() {
              return serialNumber;
       }

       public void setSerialNumber(String serialNumber) {
              this.serialNumber = serialNumber;
       }

       public int getStageState() {
              return stageState;
       }

       public void setStageState(int stageState) {
              this.stageState = stageState;
       }

       public List<RecordSubjectModel> getSubjectVOList() {
              return subjectVOList;
       }

       public void setSubjectVOList(List<RecordSubjectModel> subjectVOList) {
              this.subjectVOList = subjectVOList;
       }
}

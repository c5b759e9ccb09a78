/*
 * Carries one notice or message item and makes it Parcelable so it can be passed between Android
 * components. An item holds text, sender and role details, read counts, pictures, attached files
 * and a jump target. The ACTION_TYPE_* strings list values for the action field, and the int
 * constants describe the page an item came from and the kind of sender. The Parcel constructor and
 * writeToParcel handle the same subset of fields in the same order, with a presence byte before
 * each nullable Integer. params_map, relevance and businessType are not written, so they are null
 * on any copy rebuilt from a Parcel.
 */
package com.lorbera.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * 公告或消息model
 */
public class NoticeAndMsgModel implements Parcelable {

	/**
	 * 消息页面
	 */
	public static final int FROM_MSG_LIST = 1;
	/**
	 * 推送消息页面
	 */
	public static final int FROM_PUSH = 2;

	/**
	 * 通知来源类型--行政
	 */
	public static final int FROM_TYPE_OFFICE = 1;
	/**
	 * 通知来源类型--教师
	 */
	public static final int FROM_TYPE_TEACHER = 2;
	/**
	 * 通知来源类型--校长
	 */
	public static final int FROM_TYPE_LEADER = 3;
	/**
	 * 通知来源类型--系统
	 */
	public static final int FROM_TYPE_SYSTEM = 4;

	/**
	 * 学校通知行为类型--跳转到头条-
	 */
	public static final String ACTION_TYPE_HEADLINE_WITH_VIDEO = "headline_with_video";
	/**
	 * Two more headline action values. Like the other ACTION_TYPE_* strings they are plain values,
	 * so they must be compared with equals, not ==.
	 */
	public static final String ACTION_TYPE_HEADLINE_NO_VIDEO = "headline_no_video";
	public static final String ACTION_TYPE_HEADLINE_COMMENT = "headline_to_comment";
	/**
	 * 学校通知行为类型--跳转到作业
	 */
	public static final String ACTION_TYPE_HOMEWORK = "teacher_homework_home";
	/**
	 * 学校通知行为类型--跳转到分数
	 */
	public static final String ACTION_TYPE_TEACHER_SCORE = "teacher_score";
	/**
	 * 教师收到采购通知
	 */
	public static final String ACTION_TYPE_TEACHER_REVEIVE_PURCHASE = "teacher_receive_purchase";
	/**
	 * 教师收到调课通知
	 */
	public static final String ACTION_TYPE_TEACHER_REVEIVE_COURSE_CHANGE = "teacher_receive_course_change";
	/**
	 * 教师收到打卡通知
	 */
	public static final String ACTION_TYPE_TEACHER_REVEIVE_COCKIN = "teacher_receive_cockin";
	/**
	 * 教师收到请假通知
	 */
	public static final String ACTION_TYPE_TEACHER_RECEIVE_VACATE = "teacher_receive_vacate";
	/**
	 * 教师收到变更通知
	 */
	public static final String ACTION_TYPE_TEACHER_RECEIVE_UPDATE = "teacher_receive_update";
	/**
	 * 教师收到缴费通知
	 */
	public static final String ACTION_TYPE_TEACHER_PAYMENT = "teacher_payment";
	/**
	 * 教师接收各种对象信息
	 */
	public static final String ACTION_TYPE_OBJECT = "teacher_object";
	/**
	 * 教师接送
	 */
	public static final String ACTION_TYPE_PICKUP = "teacher_type_pickup";
	/**
	 * 教师收到家长请假申请
	 */
	public static final String ACTION_TYPE_TEACHER_APPLY_PARENT_VACATE = "teacher_apply_parent_vacate";
	/**
	 * 校长收到教师打卡申请
	 */
	public static final String ACTION_TYPE_LEADER_APPLY_TEACHER_COCKIN = "leader_apply_teacher_cockin";
	/**
	 * 校长收到教师采购申请
	 */
	public static final String ACTION_TYPE_LEADER_APPLY_TEACHER_PURCHASE = "leader_apply_teacher_purchase";
	/**
	 * 校长收到教师请假申请
	 */
	public static final String ACTION_TYPE_LEADER_APPLY_TEACHER_VACATE = "leader_apply_teacher_vacate";
	/**
	 * 带链接的通用页面
	 */
	public static final String ACTION_TYPE_PAGE_USUAL = "page_usual";
	/**
	 * 资源一同回家
	 */
	public static final String ACTION_TYPE_RESOURCE_WITH_HOME = "resource_with_home";

	/**
	 * 微课跳转到预告详情
	 */
	public static final String ACTION_TYPE_MICRO_PREVIEW_DETAIL = "micro_preview_detail";
	/**
	 * 微课跳转到点播详情
	 */
	public static final String ACTION_TYPE_MICRO_LECTURE_DETAIL = "micro_lecture_detail";
	/**
	 * 微课学生推送
	 */
	public static final String ACTION_TYPE_MICRO_LESSON = "micro_student_push";
	/**
	 * 微课跳转到订单首页
	 */
	public static final String ACTION_TYPE_MICRO_ORDER_HOME = "micro_order_home";
	/**
	 * 微课跳转到动态详情
	 */
	public static final String ACTION_TYPE_MICRO_DYNAMIC_DETAIL = "micro_dynamic_detail";

	private String id;
	private String content;
	private String createdOn;
	/**
	 * Kept as an Integer so that "unknown" (null) stays distinct from any number. The flag byte
	 * preserves that null across the Parcel round trip.
	 */
	private Integer if_read;
	/**
	 * Written with writeStringList and read with createStringArrayList. A null list comes back
	 * null, and a non-null list comes back as a fresh ArrayList.
	 */
	private List<String> picture;
	/**
	 * The comment names FROM_TYPE_OFFICE and FROM_TYPE_TEACHER, but FROM_TYPE_LEADER (3) and
	 * FROM_TYPE_SYSTEM (4) are further values of the same set.
	 */
	private Integer from_type;    //FROM_TYPE_OFFICE-来自行政页面,FROM_TYPE_TEACHER-来自教师
	private String title;
	private String nickName;
	private String roleInfo;
	private Integer totalCount;
	private Integer readCount;
	private Integer ifFile;
	/**
	 * Rebuilt through NoticeFileModel.CREATOR, so NoticeFileModel must itself be Parcelable with a
	 * matching read and write order.
	 */
	private List<NoticeFileModel> file;
	private String role_id;
	private String roleName;
	private String type_key;
	private String officeInfo;
	private String url;
	private String imageUrl;

	/**
	 * Not written to the Parcel. An item sent between components loses this map, and it reads as
	 * null on arrival.
	 */
	private Map<String, String> params_map;

	//微课相关字段
	private String relevance;
	/**
	 * Like relevance just above, this field is left out of the Parcel methods. It is only filled
	 * through its setter.
	 */
	private Integer businessType;//业务类型

	/**
	 * Written and read last in the Parcel methods. Adding a parcelled field after it means
	 * changing both methods at the same position.
	 */
	private String action;//推送跳转标志

	/**
	 * Leaves every field null so callers can fill the object through setters. Parcel-based
	 * construction goes through the protected constructor instead.
	 */
	public NoticeAndMsgModel() {
	}

	/**
	 * The reads mirror writeToParcel one for one: id, content, createdOn, if_read, picture,
	 * from_type, title, nickName, roleInfo, the three counters, file, then the six trailing
	 * strings.
	 */
	protected NoticeAndMsgModel(Parcel in) {
		id = in.readString();
		content = in.readString();
		createdOn = in.readString();
		// For example, an if_read of 1 is stored as byte 1 then int 1, and null is stored as byte
		// 0 alone.
		if (in.readByte() == 0) {
			if_read = null;
		} else {
			if_read = in.readInt();
		}
		picture = in.createStringArrayList();
		if (in.readByte() == 0) {
			from_type = null;
		} else {
			from_type = in.readInt();
		}
		title = in.readString();
		nickName = in.readString();
		roleInfo = in.readString();
		if (in.readByte() == 0) {
			totalCount = null;
		} else {
			totalCount = in.readInt();
		}
		if (in.readByte() == 0) {
			readCount = null;
		} else {
			readCount = in.readInt();
		}
		if (in.readByte() == 0) {
			ifFile = null;
		} else {
			ifFile = in.readInt();
		}
		// createTypedArrayList returns null when the writer stored a null list, and otherwise a
		// new list of items built by CREATOR.
		file = in.createTypedArrayList(NoticeFileModel.CREATOR);
		role_id = in.readString();
		roleName = in.readString();
		type_key = in.readString();
		officeInfo = in.readString();
		url = in.readString();
		imageUrl = in.readString();
		action = in.readString();
	}

	/**
	 * Any change here needs the same change at the same position in the Parcel constructor, or
	 * later fields will be read from the wrong offsets.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(content);
		dest.writeString(createdOn);
		// Checking for null first avoids unboxing a null Integer inside writeInt, which would
		// throw.
		if (if_read == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(if_read);
		}
		dest.writeStringList(picture);
		if (from_type == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(from_type);
		}
		dest.writeString(title);
		dest.writeString(nickName);
		dest.writeString(roleInfo);
		if (totalCount == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(totalCount);
		}
		if (readCount == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(readCount);
		}
		if (ifFile == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(ifFile);
		}
		// writeTypedList writes each file item with its own writeToParcel, so the item order is
		// kept.
		dest.writeTypedList(file);
		dest.writeString(role_id);
		dest.writeString(roleName);
		dest.writeString(type_key);
		dest.writeString(officeInfo);
		dest.writeString(url);
		dest.writeString(imageUrl);
		dest.writeString(action);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android's Parcelable contract requires this public static field. It only delegates to the
	 * Parcel constructor and allocates arrays.
	 */
	public static final Creator<NoticeAndMsgModel> CREATOR = new Creator<NoticeAndMsgModel>() {
		@Override
		public NoticeAndMsgModel createFromParcel(Parcel in) {
			return new NoticeAndMsgModel(in);
		}

		@Override
		public NoticeAndMsgModel[] newArray(int size) {
			return new NoticeAndMsgModel[size];
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public Integer getIf_read() {
		return if_read;
	}

	public void setIf_read(Integer if_read) {
		this.if_read = if_read;
	}

	public List<String> getPicture() {
		return picture;
	}

	public void setPicture(List<String> picture) {
		this.picture = picture;
	}

	public Integer getFrom_type() {
		return from_type;
	}

	public void setFrom_type(Integer from_type) {
		this.from_type = from_type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getRoleInfo() {
		return roleInfo;
	}

	public void setRoleInfo(String roleInfo) {
		this.roleInfo = roleInfo;
	}

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getReadCount() {
		return readCount;
	}

	public void setReadCount(Integer readCount) {
		this.readCount = readCount;
	}

	public Integer getIfFile() {
		return ifFile;
	}

	public void setIfFile(Integer ifFile) {
		this.ifFile = ifFile;
	}

	public List<NoticeFileModel> getFile() {
		return file;
	}

	public void setFile(List<NoticeFileModel> file) {
		this.file = file;
	}

	public String getRole_id() {
		return role_id;
	}

	public void setRole_id(String role_id) {
		this.role_id = role_id;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getType_key() {
		return type_key;
	}

	public void setType_key(String type_key) {
		this.type_key = type_key;
	}

	public String getOfficeInfo() {
		return officeInfo;
	}

	public void setOfficeInfo(String officeInfo) {
		this.officeInfo = officeInfo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getParams_map() {
		return params_map;
	}

	public void setParams_map(Map<String, String> params_map) {
		this.params_map = params_map;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Integer getBusinessType() {
		return businessType;
	}

	public void setBusinessType(Integer businessType) {
		this.businessType = businessType;
	}

	/**
	 * relevance, like params_map and businessType, is reachable only through its accessors and is
	 * not restored from a Parcel.
	 */
	public String getRelevance() {
		return relevance;
	}

	public void setRelevance(String relevance) {
		this.relevance = relevance;
	}
}

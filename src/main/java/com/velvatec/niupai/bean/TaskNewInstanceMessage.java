/*
 * Holds one task instance as plain fields with accessors and no logic; being Serializable, it can
 * be passed whole wherever Java serialization is used. taskRuleId, goodsId, zyId, ownYhId and
 * dutyYhId can be set but not read back here.
 */
package com.velvatec.niupai.bean;

import java.io.Serializable;

/**
 * A task instance of np-persion-task-getTask.
 */
public class TaskNewInstanceMessage implements Serializable {
	/**
	 * id is text here, while ProductTaskRule keeps an int id beside its text trId.
	 */
	private String id;
	private String taskRuleId;
	private String goodsId;
	private String zyId;
	private String ownYhId;
	private String dutyYhId;
	private String title;
	private String content;
	/**
	 * state reads 0 until set, so an unset instance cannot be told apart from one set to 0.
	 */
	private int state;
	private String startTime;
	private String endTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTaskRuleId(String taskRuleId) {
		this.taskRuleId = taskRuleId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public void setZyId(String zyId) {
		this.zyId = zyId;
	}

	public void setOwnYhId(String ownYhId) {
		this.ownYhId = ownYhId;
	}

	public void setDutyYhId(String dutyYhId) {
		this.dutyYhId = dutyYhId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}

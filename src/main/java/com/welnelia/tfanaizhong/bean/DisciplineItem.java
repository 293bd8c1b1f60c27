package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

/**
 * 纪律
 */
public class DisciplineItem implements Serializable{

	//id
	public int id;
	//检查日期
	public String checkDate;
	//班级名称
	public String classe;
	//检查类型id
	public int typeId;
	//检查类型
	public String type;
	//检查教师
	public String teacher;
	//职务名称
	public String dutyName;
	//描述
	public String description;
	//图片
	public String[] images;
	//创建日期
	public String creatDate;
}

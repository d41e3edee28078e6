/*
 * ScheduleActivity fills each field from the JSON key of the same name. money, variableamount and
 * date keep the text the server sent, and moneyType and type stay numbers.
 */
package com.example.model;

/**
 * 我的账单 (BILL_DATA): Data is one row, shown by MyAdapter.
 */
public class ModelZhangdan {

	public static class Data {
		private int moneyType;// 收支类型
		private int type;// 0 收入, otherwise 支出
		private String money;// 变动后余额
		private String variableamount;// 变动金额
		private String date;

		public int getMoneyType() {
			return moneyType;
		}

		public void setMoneyType(int moneyType) {
			this.moneyType = moneyType;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getMoney() {
			return money;
		}

		public void setMoney(String money) {
			this.money = money;
		}

		public String getVariableamount() {
			return variableamount;
		}

		public void setVariableamount(String variableamount) {
			this.variableamount = variableamount;
		}

		public String getDate() {
			return date;
		}

		public void setDate(String date) {
			this.date = date;
		}
	}
}

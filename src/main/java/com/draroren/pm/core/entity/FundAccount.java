package com.draroren.pm.core.entity;

public class FundAccount {
	private String name;
	private String income_count;
	private String pay_count;
	private String balance;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIncome_count() {
		return income_count;
	}

	public void setIncome_count(String income_count) {
		this.income_count = income_count;
	}

	public String getPay_count() {
		return pay_count;
	}

	public void setPay_count(String pay_count) {
		this.pay_count = pay_count;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}
}

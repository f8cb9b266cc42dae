/*
 * Keeps only the id, prefixed to each logged setter; unlike the real SDK, nothing is sent
 * anywhere.
 */
package com.tendcloud.tenddata;

/**
 * Stand-in for the analytics SDK's player account; each setter is logged as an event.
 */
public class TDGAAccount {
	public enum AccountType {
		ANONYMOUS, REGISTERED, QQ, SINA_WEIBO
	}

	public enum Gender {
		UNKNOW, MALE, FEMALE
	}

	private final String accountId;

	private TDGAAccount(String accountId) {
		this.accountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		TalkingDataGA.event("setAccount " + accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountType(AccountType type) {
		TalkingDataGA.event("setAccountType " + accountId + " " + type);
	}

	public void setAccountName(String name) {
		TalkingDataGA.event("setAccountName " + accountId + " " + name);
	}

	public void setLevel(int level) {
		TalkingDataGA.event("setLevel " + accountId + " " + level);
	}

	public void setGender(Gender gender) {
		TalkingDataGA.event("setGender " + accountId + " " + gender);
	}

	public void setAge(int age) {
		TalkingDataGA.event("setAge " + accountId + " " + age);
	}

	public void setGameServer(String server) {
		TalkingDataGA.event("setGameServer " + accountId + " " + server);
	}
}

/*
 * Holds a player's world name, account and level as strings fixed at construction; clone makes a
 * field-by-field copy, which is independent because all three are immutable Strings.
 */
package com.tencent.stat;

/**
 * A game player to report: world (server) name, account and level.
 */
public class StatGameUser implements Cloneable {
	private String worldName;
	private String account;
	private String level;

	public StatGameUser(String worldName, String account, String level) {
		this.worldName = worldName;
		this.account = account;
		this.level = level;
	}

	public String getWorldName() {
		return worldName;
	}

	public String getAccount() {
		return account;
	}

	public String getLevel() {
		return level;
	}

	@Override
	public StatGameUser clone() {
		try {
			return (StatGameUser) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}

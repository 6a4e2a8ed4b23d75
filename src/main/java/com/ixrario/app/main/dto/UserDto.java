/*
 * Receives a user profile from JSON and copies it onto a stored User entity. It then makes the
 * user's stored sessions match the userBarSessions list. applyToEntity sets the profile fields and
 * lets UserOptionsDto apply its part. It inserts or updates listed sessions, deletes stored
 * sessions that are no longer listed, and clears cached objects so that later reads see the
 * database.
 */
package com.ixrario.app.main.dto;

import androidx.annotation.Nullable;

import com.ixrario.app.common.application.Application;
import com.ixrario.app.common.daos.DaoSession;
import com.ixrario.app.common.daos.User;
import com.ixrario.app.common.daos.UserSession;
import com.ixrario.app.common.daos.UserSessionDao;
import com.ixrario.app.common.helpers.DbHelper;
import com.ixrario.app.common.helpers.FLog;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.AbstractDaoSession;

public class UserDto {

	@SerializedName("id")
	public Long id;

	@SerializedName("emailAddress")
	public String emailAddress;

	@SerializedName("firstName")
	public String firstName;

	@SerializedName("lastName")
	public String lastName;

	@SerializedName("balance")
	public BigDecimal balance;

	@SerializedName("mbeQuestionsVideo")
	public Boolean mbeQuestionsVideo;

	@SerializedName("videos")
	public String videos;

	@SerializedName("region")
	public Long region;

	@SerializedName("homePhone")
	public String homePhone;

	@SerializedName("assignmentsCount")
	public Long assignmentsCount;

	@SerializedName("activeAssignmentsCount")
	public Long activeAssignmentsCount;

	@SerializedName("address")
	public String address;

	@SerializedName("city")
	public String city;

	@SerializedName("zipCode")
	public String zipCode;

	@SerializedName("country")
	public Long country;

	@SerializedName("lawSchool")
	public Long lawSchool;

	@SerializedName("userOption")
	public UserOptionsDto userOption;

	@SerializedName("userBarSessions")
	public List<UserSessionDto> userBarSessions;

	/**
	 * Returns null when no userOption was received.
	 */
	@Nullable
	public Date getOptionDateModified() {
		if (userOption != null) {
			return userOption.modifiedDate;
		} else {
			return null;
		}
	}

	public void applyToEntity(@Nullable User user) {
		if (user == null) {
			FLog.e("UserDto", "entity to apply to is null");
			return;
		}

		// Only a User with the same id is changed; a mismatch is logged and nothing is written.
		if (!user.getId().equals(this.id)) {
			FLog.e("UserDto", "trying to apply on entity with wrong id " + user.getId());
			return;
		}

		user.setEmail(this.emailAddress);
		user.setHomePhone(this.homePhone);
		user.setFirstName(this.firstName);
		user.setLastName(this.lastName);
		// toPlainString avoids exponent form, so a balance of 1E+3 is stored as 1000.
		user.setOutstandingBalance(this.balance != null ? this.balance.toPlainString() : null);
		user.setHasMBEVideo(this.mbeQuestionsVideo != null && this.mbeQuestionsVideo);
		user.setVideos(this.videos);
		user.setAssignmentsCount(this.assignmentsCount);
		user.setActiveAssignmentsCount(this.activeAssignmentsCount);
		user.setAddress(this.address);
		user.setCity(this.city);
		user.setZipCode(this.zipCode);
		user.setCountry(this.country);
		user.setLawSchool(this.lawSchool);
		user.setRegion(this.region);

		if (this.userOption != null) {
			this.userOption.applyToEntity(user);
		}

		UserSessionDao userSessionDao = DbHelper.getInstance(Application.getInstance()).userSessionDao;

		// Stored sessions are indexed by id, so each listed session can be matched and the
		// unmatched ones are left in the map after the loop.
		List<UserSession> existingEntries = userSessionDao._queryUser_Sessions(this.id);
		Map<Long, UserSession> existingEntriesMap = new HashMap<>();
		for (UserSession existingEntry : existingEntries) {
			existingEntriesMap.put(existingEntry.getId(), existingEntry);
		}

		List<UserSession> entitiesToSave = new ArrayList<>();

		if (this.userBarSessions != null && !this.userBarSessions.isEmpty()) {
			for (UserSessionDto dto : this.userBarSessions) {
				// Entries without an id are skipped and never saved.
				if (dto.id == null) {
					continue;
				}
				UserSession entity = existingEntriesMap.get(dto.id);
				if (entity != null) {
					existingEntriesMap.remove(dto.id); //since it's reused
				} else {
					entity = new UserSession();
					entity.setId(dto.id);
					// Only new entities need the owner set; matched ones came from this user's own
					// query.
					entity.setUser(user);
				}

				dto.applyToEntity(entity);

				entitiesToSave.add(entity);
			}


		}

		// Example: with stored {1,2,3} and listed {2,4}, session 2 is updated, 4 is inserted, and
		// 1 and 3 are deleted. A null or empty list deletes every stored session. A repeated id
		// gets a fresh entity the second time, and the later copy is what ends up stored.
		userSessionDao.insertOrReplaceInTx(entitiesToSave);
		if (!existingEntriesMap.isEmpty()) {
			// This delete leaves cached objects for those ids in place, which is why the caches
			// are cleared below.
			userSessionDao.queryBuilder()
					.where(UserSessionDao.Properties.Id.in(existingEntriesMap.keySet()))
					.buildDelete()
					.executeDeleteWithoutDetachingEntities();
		}

		// Drops the user's loaded session list so that it is read again from the database.
		user.resetSessions();

		AbstractDaoSession session = userSessionDao.getSession();
		// Clearing the DaoSession empties its identity caches, so later loads return neither
		// deleted objects nor replaced ones.
		if (session instanceof DaoSession) {
			((DaoSession) session).clear();
		}
	}
}

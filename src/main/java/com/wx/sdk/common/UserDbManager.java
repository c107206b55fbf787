/*
 * Stores logged-in accounts as UserInfo rows in the local database User.db through xUtils DbUtils,
 * opening it lazily on first use. Opening at schema version 6 runs an upgrade step that copies
 * rows from the UserEntity table into UserInfo. Saves and updates are keyed by uid, stamp the
 * current time as the last login, are skipped while SdkManager reports login blocked, and hand the
 * user to SdkManager. The list methods return users with the newest login first, and one of them
 * hides temporary accounts.
 */
package com.wx.sdk.common;

import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.wx.sdk.model.UserEntity;
import com.wx.sdk.model.UserInfo;
import com.wx.sdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UserDbManager {
    private static UserDbManager instance;
    private DbUtils dbUtils = null;

    /**
     * release resets instance, so the next call makes a fresh manager with no database open.
     */
    public static UserDbManager getInstance() {
        if (instance == null) {
            synchronized (UserDbManager.class) {
                if (instance == null) {
                    instance = new UserDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Uses SdkManager's current activity as the context, so an activity must be set before the
     * first database call.
     */
    public void initDb() {

        dbUtils = DbUtils.create(SdkManager.getActivity(), "User.db", 6,
                new DbUtils.DbUpgradeListener() {

                    @Override
                    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                        LogUtils.e("db", "onUpgrade");
                        // Equal versions need no migration.
                        if (oldVersion == newVersion) {//如果版本没发生变化 退出
                            return;
                        }

                        try {
                            // If neither table exists there is nothing to migrate.
                            if (!db.tableIsExist(UserEntity.class) && !db.tableIsExist(UserInfo.class)) {
                                LogUtils.e("db", "tableIsExist :false");
                                return;
                            }
                            List<UserEntity> entities = db.findAll(UserEntity.class);
                            List<UserInfo> findAlls = db.findAll(UserInfo.class);
                            if (entities == null) {
                                return;
                            }
                            //合并2条列表数据
                            if (findAlls != null) {
                                // When UserInfo rows exist, only entities whose uid is absent from
                                // them are inserted; UserInfo rows with a matching uid stay
                                // unchanged.
                                db.saveBindingIdAll(mergeEntities(entities,findAlls));
                                return;
                            }

                            // With no UserInfo rows yet, every entity becomes a UserInfo.
                            for (UserEntity userEntity : entities) {
                                UserInfo info = new UserInfo();
                                info.setUid(userEntity.getUid());
                                info.setAccount(userEntity.getAccount());
                                info.setIstemp(userEntity.getIstemp());
                                info.setSessionid(userEntity.getSessionid());
                                info.setSessiontime(userEntity.getSessiontime());
                                // A missing last-login time becomes the current milliseconds, so
                                // the row can still be sorted.
                                String loginTime = userEntity.getLastLoginTime() == null ? System.currentTimeMillis() + "" : userEntity.getLastLoginTime();
                                info.setLastLoginTime(loginTime);
                                info.setPassword(userEntity.getPassword());
                                // Every migrated account is marked as not mobile.
                                info.setIsmobile(false);
                                db.saveBindingId(info);
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    // Checks each entity against every info by uid; for example, entities with
                    // uids 1, 2, 3 and infos with uid 2 yield new rows for 1 and 3.
                    private List<UserInfo> mergeEntities(List<UserEntity> entities, List<UserInfo> findAlls) {
                        List<UserInfo> userInfoList = new ArrayList<UserInfo>();
                        for (UserEntity entity : entities) {
                            boolean exists = false;
                            for (UserInfo info : findAlls) {
                                exists |= info.getUid().equals(entity.getUid());
                            }
                            if (!exists) {
                                UserInfo newuser = new UserInfo();
                                newuser.setUid(entity.getUid());
                                newuser.setAccount(entity.getAccount());
                                newuser.setIstemp(entity.getIstemp());
                                newuser.setSessionid(entity.getSessionid());
                                newuser.setSessiontime(entity.getSessiontime());
                                String loginTime = entity.getLastLoginTime() == null ? System.currentTimeMillis() + "" : entity.getLastLoginTime();
                                newuser.setLastLoginTime(loginTime);
                                newuser.setPassword(entity.getPassword());
                                newuser.setIsmobile(false);
                                userInfoList.add(newuser);
                            }
                        }
                        return userInfoList;
                    }
                });
        dbUtils.configAllowTransaction(true);
        dbUtils.configDebug(true);
    }

    /**
     * Drops both references; each method reopens the database through initDb when dbUtils is null.
     */
    public void release() {
        dbUtils = null;
        instance = null;
    }

    /**
     * 保存账号
     */
    public void saveUser(UserInfo user) {
        // While login is blocked, nothing is written.
        if(SdkManager.getInstance().isLoginBlocked){
            return;
        }
        if (dbUtils == null) {
            initDb();
        }
        UserInfo findFirst;
        try {
            findFirst = dbUtils.findFirst(Selector.from(
                    UserInfo.class).where("uid", "=", user.getUid()));
            if (findFirst != null) {
                // An existing uid goes through updateUser, which stamps the login time itself.
                updateUser(user);
                LogUtils.e("db", "Add the old account success");
            } else {
                // A new row gets the current time as its last login before insertion.
                user.setLastLoginTime(System.currentTimeMillis() + "");
                boolean res = dbUtils.saveBindingId(user);
                if (res) {
                    // Only a successful insert becomes SdkManager's current user.
                    SdkManager.setUserInfo(user);
                    LogUtils.e("db", "Add new account success");
                } else {
                    LogUtils.e("db", "Failure to add a new account!：" + user.getAccount());
                }

            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * 账号列表数据
     * @return 列表
     */
    public List<UserInfo> getUserList(){
        if (dbUtils == null) {
            initDb();
        }
        List<UserInfo> findAlls;
        try {
            // 过滤临时账号
            List<UserInfo> removeAll = new ArrayList<UserInfo>();
            findAlls = dbUtils.findAll(UserInfo.class);
            if (findAlls != null) {
                for (UserInfo user : findAlls) {
                    if (isTempUser(user)) {
                        removeAll.add(user);
                    }
                }
                findAlls.removeAll(removeAll);

                // 列表排序
                Collections.sort(findAlls, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareByLoginTime((UserInfo) arg0,
                                (UserInfo) arg1);
                    }

                    public int compareByLoginTime(UserInfo user1, UserInfo user2) {
                        // 按照登录时间降序
                        return user2.getLastLoginTime().compareTo(user1.getLastLoginTime());
                    }
                });

                return findAlls;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Returns null on a DbException or when findAll yields no list.
        return null;
    }

    /**
     * 检测是否是临时账号
     */
    public boolean isTempUser(UserInfo info) {
        if (info == null) {
            return false;
        }
        // Temporary means istemp "247" with no session id; a temporary account that has a session
        // counts as normal.
        if ("247".equals(info.getIstemp())
                && TextUtils.isEmpty(info.getSessionid())) {
            return true;
        }
        return false;
    }

    /**
     * 获取所有的账号
     */
    public List<UserInfo> getAllUsers() {

        // Same ordering as getUserList but keeps temporary accounts; returns null on error or when
        // there is no list.
        if (dbUtils == null) {
            initDb();
        }

        List<UserInfo> findAlls;
        try {
            findAlls = dbUtils.findAll(UserInfo.class);
            if (findAlls != null) {
                // 列表排序
                Collections.sort(findAlls, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return compareByLoginTime((UserInfo) arg0,
                                (UserInfo) arg1);
                    }

                    public int compareByLoginTime(UserInfo user1, UserInfo user2) {
                        // 按照登录时间降序
                        return user2.getLastLoginTime().compareTo(user1.getLastLoginTime());
                    }
                });

                return findAlls;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新用户信息
     */
    public void updateUser(UserInfo info) {
        if(SdkManager.getInstance().isLoginBlocked){
            return;
        }
        if (dbUtils == null) {
            initDb();
        }
        try {
            UserInfo findFirst = dbUtils.findFirst(Selector.from(UserInfo.class)
                            .where("uid", "=", info.getUid()));
            if (findFirst != null) {
                // Copies the incoming fields onto the stored row, so columns not set here keep
                // their stored values.
                findFirst.setAccount((info.getAccount()));
                findFirst.setIstemp(info.getIstemp());
                findFirst.setSessionid(info.getSessionid());
                findFirst.setSessiontime(info.getSessiontime());
                findFirst.setLastLoginTime(System.currentTimeMillis() + "");

                // An empty password keeps the stored one, "no" clears it to "", and any other
                // value replaces it.
                if (!TextUtils.isEmpty(info.getPassword())){
                    findFirst.setPassword("no".equals(info.getPassword()) ? "" : info.getPassword());
                }

                findFirst.setRemind(info.isRemind());
                findFirst.setIdcard(info.getIdcard());
                findFirst.setIsmobile(info.isIsmobile());
                dbUtils.update(findFirst);
                // SdkManager receives the incoming object, not the merged row.
                SdkManager.setUserInfo(info);
                LogUtils.e("db", "Update the account success:" + info.getAccount());
            } else {
                // With no row for this uid nothing changes; new users are added through saveUser.
                LogUtils.e("db", "Update account failure：" + info.getAccount());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除账号
     */
    public void deleteUser(String uid) {
        // An unknown uid is a silent no-op; unlike save and update, this runs even while login is
        // blocked.
        if (dbUtils == null) {
            initDb();
        }
        UserInfo findFirst;
        try {
            findFirst = dbUtils.findFirst(Selector.from(
                    UserInfo.class).where("uid", "=", uid));
            if (findFirst != null) {
                dbUtils.delete(findFirst);
                LogUtils.e("db", "Delete account success" + uid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

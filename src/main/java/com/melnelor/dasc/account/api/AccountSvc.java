package com.melnelor.dasc.account.api;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.account.impl.jpa.UserWithSecretKey;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfo;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoDTO;
import com.melnelor.dcc.security.api.TreeNodeDTO;
import com.melnelor.dcc.security.api.account.BaseUserWithAgentAndNotification;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.PwdChangeDTO;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.account.UserDetailDTO;
import com.melnelor.dcc.security.api.account.UserSecretKey;
import com.melnelor.dcc.security.api.authorization.RealmDTO;
import com.melnelor.dcc.security.api.authorization.Role;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Account operations over realms, orgs, users, station roles, auth codes and secret keys. Many
 * operations have one overload that takes a CurrentAction and one that does not. The position of
 * that argument varies: hangUser takes it first, while deleteOrg, recoverOrg and addUsersToOrg
 * take it last. Check the argument order when switching overloads.
 */
public interface AccountSvc {

	/**
     * 查询范围--范围是否仅包括自己，否则指上级单位
     */
    int QUERY_LEVEL_SELF = 1;

    // ------------------------------ 通用域	---------------------

    /**
     * 保存域信息（新增或修改）
     * @param action 操作信息
     * @param realm 域实体
     * @return 域实体DTO
     */
    RealmDTO saveRealm(CurrentAction action, RealmDTO realm);

    /**
     * 删除域接口
     * @param realmGuids 要删除的域的guid
     */
    void deleteRealmByGuid(CurrentAction action, List<String> realmGuids);

    // ------------------------------ 组织机构	---------------------
    /**
     * 列出域下的单位
     * @param realmGuid 域id
     * @param queryLevel 查询级别
     * @return 返回级别为单位的组织机构列表
     */
    List<OrgDTO> listOrgsByRealm(String realmGuid, int queryLevel);

    /**
     * 根据域获取第一级单位
     * 
     * @param realmGuid
     * @return
     */
    List<OrgDTO> listUnitOfRealmByGuid(String realmGuid);

    /**
     * 根据登陆名判断是否密码过期
     * 
     * @param loginName
     * @return true：过期；false：未过期
     */
    boolean isLoginPasswordExpiredByUserLoginName(String loginName);

    /**
     * 根据userGuid判断登陆密码是否过期
     * 
     * @param userGuid
     * @return true：过期；false：未过期
     */
    boolean isLoginPasswordExpiredByUserGuid(String userGuid);

    /**
     * 获取登陆密码过期提示消息
     * @param loginName
     * @return
     */
    String getUserExpiredNotification(String loginName);

    /**
     * 获取用户详情
     * @param userGuid
     * @return
     */
    UserDetailDTO getUserDetail(String userGuid);

    /**
     * 查询用户(内部方法，返回实体，非分页)
     * 
     * @param state
     *            用户状态
     * @param locked
     *            用户锁定状态
     * @param condition
     *            关键字查询
     * @return 用户列表
     */
    List<User> listSearchUsers(CurrentAction action, Integer state, Integer locked, String condition, List<String> realmGuids, Collection<String> realmNames);

    /**
     * 查询用户(内部方法，返回实体，分页)
     *
     * @param pageNumber
     * @param pageSize
     * @param state 用户状态
     * @param locked 用户锁定状态
     * @param condition 关键字查询
     * @return 用户列表
     */
    Page<User> pageSearchUsers(CurrentAction action, int pageNumber, int pageSize, Integer state, Integer locked, String condition, List<String> realmGuids, Collection<String> realmNames);

    /**
     * 查询单位内特定状态的用户
     * @param orgGuid 单位id
     * @param level 查询深度
     * @param userStates 用户状态列表
     * @return 用户列表
     */
    List<User> listUserByOrgAndUserState(String orgGuid, int level, List<Integer> userStates);

    /**
     *
     * @param orgIds
     * @param state
     * @param recursive 是否递归查询
     * @return
     */
    List<String> listUserGuidsByOrgIds(Collection<Integer> orgIds, int state, boolean recursive);

    /**
     * //FIXME 命名listUsersByOrg没有语义，以及与listUserGuidsByOrgId如何区分？
     * @param orgIds
     * @param orgType
     * @param recursive
     * @return
     */
    List<User> listUsersByOrg(Collection<Integer> orgIds, int orgType, boolean recursive);

    /**
     * 查询单位下的用户，以单位guid为条件查询
     * @param orgGuids
     * @return
     */
    List<User> listUsersByOrgGuids(List<String> orgGuids);

    /**
     * 查询单位下的用户，以单位guid为条件查询，支持分页
     * @param pageNo
     * @param pageSize
     * @param orgGuids
     * @return
     */
    Page<User> pageUsersByOrgGuids(int pageNo, int pageSize, List<String> orgGuids);

    /**
     * 单位上移接口
     *
     * @param orgGuid 单位guid
     * @param action
     */
    void changeOrgSortUp(String orgGuid, CurrentAction action);

    /**
     * 单位下移接口
     *
     * @param orgGuid 单位guid
     * @param action
     */
    void changeOrgSortDown(String orgGuid, CurrentAction action);

    /**
     * 查询用户包含的单位信息
     *
     * @param userId
     * @return
     */
    List<Org> listOrgsByUserId(Integer userId);

    /**
     * 根据用户guid查询用户所在单位信息
     *
     * @param userGuid
     * @return
     */
    List<Org> listOrgsByUserGuid(String userGuid);

    /**
     * 查询所在单位领导(第一领导)
     *
     * @param orgGuid 机构guid
     * @return dto
     */
    UserDTO getChargeLeader(String orgGuid);

    /**
     * 查询用户所任职的所有单位列表
     *
     * @param userGuid 用户guid
     * @return 用户所任职的所有单位列表
     */
    List<Org> listChargeOrgs(String userGuid);

    /**
     * 获取本用户所在本域内直属单位单位model列表
     *
     * @param type 查询类型
     * @param loginName 用户登录名
     * @return 直属单位列表
     */
    List<Org> listUserUnit(Integer type, String loginName);

    /**
     * 用户所在单位列表(单位或部门都可)
     *
     * @param type 查询类型
     * @param loginName 用户登录名
     * @return 用户所在单位列表(单位或部门都可)
     */
    List<Org> listUserOrg(Integer type, String loginName);

    /**
     * 获取用户上级单位名称
     *
     * @param type 查询类型
     * @param loginName 用户登录名
     * @return 本用户所在的直接单位Names
     */
    String getUserUnitNames(Integer type, String loginName);

    /**
     * 获取某用户指定域下的上级单位的名称，多个中间以英文逗号分隔
     * @param type
     * @param loginName
     * @return
     */
    String getUserUnitsName(Integer type, String loginName);

    /**
     * 指定用户ID和单位ID求用户所在的第一级直属单位，用在获取 组织关系树的 根节点的上级节点使用
     *
     * @param userId 用户id
     * @param orgId 单位id
     * @return 返回所求单位模型
     */
    List<Org> listUserFirstUnitInUnit(Integer userId, Integer orgId);

    /**
     * 直属上级单位列表
     *
     * @param userId 用户id
     * @param orgId 单位id
     * @return 单位列表
     */
    List<Org> listUserDirectUnitInUnit(Integer userId, Integer orgId);

    /**
     * 用户所在单位(单位，不一定是部门)列表
     *
     * @param userGuid 用户guid
     * @return 用户所在单位(单位，不一定是部门)列表
     */
    List<Org> listUserUnit(String userGuid);

    /**
     * 获取用户所在单位(单位，不一定是部门)
     *
     * @param userId 用户id
     * @return 用户所在单位(单位，不一定是部门)
     */
    Org getUserUnit(Integer userId);

    /**
     * 获取用户所在单位(单位，不一定是部门)
     *
     * @param userGuid 用户guid
     * @return 用户所在单位(单位，不一定是部门)
     */
    Org getUserUnit(String userGuid);

    /**
     * 根据域guid列表构造级联树数据结构，用于封装后提供给前台系统服务管理中的统一支撑系统用户组织管理树
     *
     * @param realmGuid 域guid
     * @param orgIds 机构id集合
     * @param resultMode 返回内容：1用户+机构，2角色+机构，3用户+角色+机构
     * @return 级联树数据结构
     */
    List<com.melnelor.dcc.security.api.TreeNodeDTO> listExtOrgTree(String realmGuid, Collection orgIds, int resultMode);

    /**
     * 查询当前角色列表中对应的单位数据
     *
     * @param roleGuids 查询条件：当前角色RoleGuid集合
     * @param orgTypes 单位类型
     * @return 单位列表
     */
    List<Org> listOrgByRoles(Collection<String> roleGuids, List<Integer> orgTypes);

    /**
     * 根据userId获取用户下对应角色的orglist
     *
     * @param roleGuids 角色guid列表
     * @param userId 用户id
     * @param orgTypes 单位类型
     * @return 单位列表
     */
    List<Org> listOrgByRolesAndUserId(List<String> roleGuids, Integer userId, List<Integer> orgTypes);

    /**
     * 根据userGuid获取用户下对应角色的orglist
     *
     * @param roleGuids 角色guid列表
     * @param userGuid 用户guid
     * @param orgTypes 单位机构
     * @return
     */
    List<Org> listOrgByRolesAndUserGuid(List<String> roleGuids, String userGuid, List<Integer> orgTypes);

	/**
     * 动态获取指定用户以及他拥有的指定角色对应的单位
     *
     * @param userId       指定的用户userId
     * @param roleNames    角色名称
     * @return 单位列表
     */
    @Deprecated
    List<Org> listOrgList(Integer userId, String roleNames);

    /**
     * 获取用户在某个单位的直属单位列表
     *
     * @param unitId 单位id
     * @param userId 用户id
     * @return 单位列表
     */
    List<Org> listUserUnitInUnit(Integer userId, Integer unitId, String realmGuid);

    // ------------------------------组织机构用户关联----------------
    /**
     * 可添加到用户组织关系的用户列表（用于选择）
     *
     * @param pageIndex 页号
     * @param pageSize 页面大小
     * @param orgGuid 单位guid
     * @return 可添加到用户组织关系的用户列表（用于选择）
     */
    Page<UserDTO> pageUsersCanAddToOrg(Integer pageIndex, Integer pageSize, Set<String> sortProperties, String direction, String orgGuid, String searchContent);

    /**
     * 更新用户信息的前置步骤
     */
    String orgUserModifyPrepare(String realmGuid);

    /**
     * 删除单位用户的接口
     *
     * @param orgUserGuids 关联guid
     */
    void deleteOrgUsers(Collection<String> orgUserGuids, CurrentAction action);

    /**
     * 单位添加用户
     *
     * @param orgGuid 单位guid
     * @param userGuid 用户guid
     */
    OrgUser addUserToOrg(String orgGuid, String userGuid);

    /**
     * Overload taking a prebuilt OrgUser instead of the org and user guids. Like the guid forms,
     * it returns an OrgUser.
     */
    OrgUser addUserToOrg(OrgUser orgUser);

    /**
     * 单位下添加单个用户
     *
     * @param orgGuid 单位guid
     * @param userGuid 用户guid
     * @param isManger 是否管理员
     * @return 用户组织关联实体
     */
    OrgUser addUserToOrg(String orgGuid, String userGuid, boolean isManger);

    /**
     * Same operation, but it takes the JPA entity type. A call whose static argument type is
     * OrgUserEntity binds to this overload at compile time.
     */
    OrgUser addUserToOrg(OrgUserEntity orgUser);

    /**
     * 单位下添加多个用户(设置排序号)
     *
     * @param orgGuid 单位guid
     * @param userGuids 用户guid列表
     * @param sortNo 排序号
     */
    void addUsersToOrg(String orgGuid, List<String> userGuids, Integer sortNo);

    /**
     * 单位下添加多个用户(单位人员默认状态、管理员默认否)
     *
     * @param orgGuid 单位guid
     * @param userGuids 用户guid列表
     */
    void addUsersToOrg(String orgGuid, List<String> userGuids);

    /**
     * Variant of addUsersToOrg that also takes the CurrentAction. Unlike the first form, it has no
     * sortNo.
     */
    void addUsersToOrg(String orgGuid, List<String> userGuids, CurrentAction action);

    /**
     * 删除单位内多个用户的关系
     *
     * @param orgGuid 单位guid
     * @param userGuids 用户guid列表
     */
    void deleteUsersFromOrg(String orgGuid, List<String> userGuids);

    /**
     * 通过组织关系删除用户岗位权限
     * @param userGuid 用户guid
     */
    void deleteUserFromOrgs(String userGuid);

    //------------------------------用户管理----------------------------

    /**
     * 用户注册接口
     *
     * @param user
     * @return
     * @throws BusinessException
     */
    User registerUser(User user) throws BusinessException;

    /**
     * 新增用户，用户新增接口
     *
     * @param user 用户实体
     * @return 用户实体
     */
    User addUser(User user);

    /**
     * 编辑用户信息
     *
     * @param user 用户实体
     * @return true false
     */
    boolean modifyUser(User user);

    /**
     * 保存用户
     *
     * @param user
     * @return
     */
    User saveUser(User user);

    /**
     * 离职用户接口
     *
     * @param userGuid 离职用户guid
     * @return 离职用户实体
     */
    User departUser(String userGuid);

    /**
     * 退休用户接口
     * @param userGuid 退休用户guid
     * @return 退休用户实体
     */
    User retireUser(String userGuid);

    /**
     * 恢复用户并同步到LDAP接口
     *
     * @param userGuid 置为正常状态的user guid
     * @return 用户实体对象
     */
    User recoverUserAndSyncToLdap(String userGuid);

    /**
     * 从单位中删除岗位权限
     *
     * @param orgGuid 单位guid
     * @param userGuid 用户guid
     * @param stationRoleGuids 岗位角色guid列表
     */
    void deleteStationRoles(String orgGuid, String userGuid, List<String> stationRoleGuids);

    /**
     * 将用户在按单位删除岗位角色
     *
     * @param orgUserGuid orguser guid
     * @param stationRoleGuids 岗位guid
     */
    void deleteStationRoles(String orgUserGuid, List<String> stationRoleGuids);

    // ------------------------------	用户调入/调出---------------------

    /**
     * 调入用户
     *
     * @param userGuid 用户guid
     * @param realmGuid 新的域guid
     * @param orgGuids 新域下的机构guid 列表
     */
    void transferInUser(CurrentAction action, String userGuid, String realmGuid, List<String> orgGuids);

    /**
     * 调出用户
     *
     * @param userGuid 用户guid
     * @return 用户模型
     */
    User transferOutUser(String userGuid);

    /**
     * 用户调出
     *
     * @param action 操作信息
     * @param userGuid 用户guid
     */
    void transferOutUser(CurrentAction action, String userGuid);

    // ------------------------------	StationRole---------------------

    /**
     * 给单位中某用户增加特定岗位角色
     *
     * @param orgGuid 单位guid
     * @param userGuid 用户guid
     * @param stationRoleGuid 岗位guid
     */
    void addUserToStationRole(String orgGuid, String userGuid, String stationRoleGuid);

    /**
     * 查询单位中某岗位下的权限内容
     *
     * @param orgGuid 单位guid
     * @param userGuid 用户guid
     * @return orgUserStationRole 关系模型列表
     */
    List<Role> listStationRolesByOrgUser(String orgGuid, String userGuid);

    /**
     * 给岗位增加权限
     *
     * @param orgGuid 单位guid
     * @param userGuid 用户guid
     * @param roleGuids 岗位guid列表
     */
    void addStationRole(String orgGuid, String userGuid, List<String> roleGuids);

    /**
     * 查询用户的岗位状态是否关联了某个角色
     *
     * @param pageable 分页信息
     * @param realmGuid 域guid
     * @param orgGuid 单位guid
     * @param userGuid 用户guid
     * @param searchContent 搜索关键字
     * @return 角色分页列表
     */
    Page<Role> prepareStationRole(Pageable pageable, String realmGuid, String orgGuid, String userGuid, String searchContent);

    /**
     * Non-paged form of prepareUsersWithOutSendingAuthCode, with no keyword or realm filter.
     */
    List<SimpleUserDTO> listUsersWhitOutSendingAuthCode();

    /**
     * The paging arguments are boxed Integers here, while pageSearchUsers uses int, so only this
     * form accepts null for them.
     */
    Page<SimpleUserDTO> prepareUsersWithOutSendingAuthCode(Integer pageNo, Integer pageSize, String keyword, String realmGuid);

    /**
     * Paired with enableAuthCode. Both take user guids, not numeric ids.
     */
    void disableAuthCode(List<String> userGuids);

    void enableAuthCode(List<String> userGuids);

    /**
     * 如果true不发，否则发送成功
     */
    boolean ifNotSendLoginAuthcodeByLoginName(String loginName);

    /**
     * The message content comes from the caller, whereas ifNotSendLoginAuthcodeByLoginName takes
     * only the login name.
     */
    boolean sendAuthcodeByLoginName(String loginName, String content);

    /**
     * Looks roles up by numeric org id, while listRoleOfOrg takes org guids. The fully qualified
     * Role is the same type as the imported Role.
     */
    List<com.melnelor.dcc.security.api.authorization.Role> listRoleOfOrgByOrgId(Collection<Integer> orgIds);

    List<com.melnelor.dcc.security.api.authorization.Role> listRoleOfOrg(Collection<String> orgGuids);

    /***
     *  获取单位数结构 带有单位下面有角色对应数 以及单位下面有用户对应的数目信息
     * @param orgId
     * @return
     */
    List<com.melnelor.dcc.security.api.TreeNodeDTO> listLazyTreeByOrgId(int orgId);

    /**
     * 查询单位下所有正常用户
     * @param userState
     * @param orgId
     * @return
     */
    List<User> listNormalUsersByOrgIdAndType(Integer orgId, Integer userState);

    /**
     * Takes a List, while the non-recursive form below accepts any Collection.
     */
    List<User> listNormalUsersByOrgIdsRecursive(List<Integer> orgIds);

    List<User> listNormalUsersByOrgIds(Collection<Integer> orgIds);

    /**
     * Keyed by numeric user id. The guid-keyed lookups go through listUserUnit(String).
     */
    List<Org> listUserUnits(Integer userId);

    /**
     * Overloaded on user id (Integer) and guid (String). A null literal as the first argument
     * matches both overloads, so it does not compile.
     */
    List<Org> listOrgsByUser(Integer userId, List<Integer> orgTypes);

    List<Org> listOrgsByUser(String userGuid, List<Integer> orgTypes);

    /**
     * （岗位人员）角色列表带是否归属标记
     */
    List<Role> listRolesByOrg(String orgGuid);

    /**
     * Paged with boxed pageNo and pageSize. This returns the same fully qualified Role type as
     * listRoleOfOrg.
     */
    Page<com.melnelor.dcc.security.api.authorization.Role> prepareRolesCanAddToOrg(Integer pageNo, Integer pageSize, String keyword, String orgGuid);

    /**
     * Returns the OrgRole links it creates. deleteStationRolesFromOrg takes the same org guid and
     * role guid list.
     */
    List<OrgRole> addStationRolesToOrg(String orgGuid, List<String> roleGuids);

    /**
     * 从单位中删除岗位角色
     * @param orgGuid
     * @param roleGuids
     */
    void deleteStationRolesFromOrg(String orgGuid, List<String> roleGuids);

    /**
     * Keyed by org guid plus role guid, not by a link guid. chanegOrgRoleSortNoDown takes the same
     * pair.
     */
    void chanegOrgRoleSortNoUp(String orgGuid, String roleGuid);

    void chanegOrgRoleSortNoDown(String orgGuid, String roleGuid);

    List<OrgDTO> listRegionalDepartmentOfUser(String loginName);

    /**
     * The caller passes admin status directly rather than having it read from a CurrentAction. The
     * overload further down adds the action and returns a boxed Boolean.
     */
    boolean changePwd(PwdChangeDTO pcDTO, boolean executorIsAdmin);

    /**
     * Returns void, so a rejected password can only be reported by throwing.
     */
    void checkPwdByStrategy(String password, String loginName, int passwordNotRepeat, boolean isLoginPwd);

    /**
     * 检查密码复杂度
     * @param password
     */
    void checkPasswordComplexity(String password);

    BaseUserWithAgentAndNotification getCurrentUserWithNotification(CurrentAction currentAction);

    /**
     * Boxed Boolean return. Unboxing a null result throws NullPointerException.
     */
    Boolean checkUserPublicRoleAuthority(String loginName);

    List<OrgDTO> listOrgsByUserGuidContainOrgRelationship(String userGuid);

    /**
     * Overload of addUser that also takes the CurrentAction. The single-argument form is declared
     * earlier.
     */
    User addUser(User user, CurrentAction currentAction);

    /**
     * 审核注册的用户，可能是新增的，也可能是已有的
     * @param user
     * @param currentAction
     * @param approve
     */
    void auditRegistration(UserDTO user, CurrentAction currentAction, boolean approve);

    /**
     * 修改用户信息
     * @param user
     * @param currentAction
     * @return
     */
    Boolean modifyUser(User user, CurrentAction currentAction);

    /**
     * Same as changePwd(PwdChangeDTO, boolean) plus the CurrentAction. It returns a boxed Boolean
     * instead of boolean.
     */
    Boolean changePwd(PwdChangeDTO pcDTO, boolean executorIsAdmin, CurrentAction currentAction);

    /**
     * 用户停用
     * @param userGuids
     */
    void hangUser(CurrentAction currentAction, List<String> userGuids);

    /**
     * Every overload of hangUser, departUser, retireUser and recoverUser takes a list of user
     * guids. Each has a twin without a CurrentAction.
     */
    void hangUser(List<String> userGuids);

    /**
     * Batch form. departUser(String) handles a single guid and returns the User.
     */
    void departUser(CurrentAction currentAction, List<String> userGuids);

    void departUser(List<String> userGuids);

    /**
     * Batch form. retireUser(String) handles a single guid and returns the User.
     */
    void retireUser(CurrentAction currentAction, List<String> userGuids);

    void retireUser(List<String> userGuids);

    /**
     * 用户恢复
     * @param currentAction
     * @param userGuids
     */
    void recoverUser(CurrentAction currentAction, List<String> userGuids);

    void recoverUser(List<String> userGuids);

    /**
     * 单位机构停用
     * @param currentAction
     * @param orgGuids
     */
    void hangOrg(CurrentAction currentAction, List<String> orgGuids);

    /**
     * 单位机构恢复
     * @param orgGuids
     * @param currentAction
     */
    void recoverOrg(List<String> orgGuids, CurrentAction currentAction);

    /**
     * 单位机构删除
     * @param orgGuids
     */
    void deleteOrg(List<String> orgGuids, CurrentAction currentAction);

    /**
     * 准备密钥信息
     * @return
     */
    String prepareSecretKeys();

    /**
     * 获取用户实体，包含密钥密码等
     * @param loginName 用户登录名
     * @return 用户与密码等信息
     */
    UserWithSecretKey getUserWithSecretByLoginName(String loginName);

    /**
     * Returns ExtendedInfo entities. listUserSecretKeysByUserGuid returns UserSecretKey and
     * getUserSecretKey returns a DTO, so these lookups are not interchangeable.
     */
    List<ExtendedInfo> listUserSecretKeys(String userGuid);

    void addUserSecretKeys(String userGuid, ExtendedInfoDTO secretKeyDTO);

    void modifyUserSecretKeys(String userGuid, ExtendedInfoDTO secretKeyDTO);

    /**
     * Deletes by key guid, not by user guid.
     */
    void deleteUserSecretKeys(Collection<String> keyGuids);

    ExtendedInfoDTO getUserSecretKey(String keyGuid);

    List<ExtendedInfo> listCurrentUserSecretKeys(String userGuid);

    List<UserSecretKey> listUserSecretKeysByUserGuid(String userGuid);

    /**
     * Declared to throw the checked Exception, so every caller must catch it or declare it. This
     * also applies to the other decrypt methods below.
     */
    PwdChangeDTO decryptPwd(PwdChangeDTO pcDTO) throws Exception;

    /**
     * Overloaded on PwdChangeDTO and UserDTO. Each form returns the type it takes.
     */
    UserDTO decryptPwd(UserDTO user) throws Exception;

    Boolean decryptPwdAndChangePwd(PwdChangeDTO pcDTO, boolean executorIsAdmin, CurrentAction currentAction) throws Exception;

    /**
     * 解密密码后添加用户
     * @param user
     * @param currentAction
     * @return
     * @throws Exception
     */
    User decryptAndAddUser(UserDTO user, CurrentAction currentAction) throws Exception;

    void activateRegistration(String loginName);

    User activateUser(String guid);

    User getUserByLoginNameWithStrategy(String loginName);

    /**
     * mustUnique is a boxed Boolean, so a null argument compiles.
     */
    User getUserFuzzilyWithStrategy(String identity, Boolean mustUnique);

    /**
     * Returns void, so a failed check can only surface as an exception.
     */
    void validateUserIdentity(User user);

    UserDTO getUserWithEmail(String loginName);

    String ccbNotice(String noCheck);

    /**
     * 删除单位下的用户
     * @param orgGuid
     * @param userGuids
     */
    void deleteUsersOfOrg(String orgGuid, List<String> userGuids);

    /**
     * 通过部分字段对单位进行检索
     * @return
     */
    List<OrgDTO> getAllOrgs(Collection<Integer> states);

    /**
     * 通过机构id查找用户,通过查询深度限制结果
     * @return
     */
    List<UserDTO> getUsersByOrg(Integer orgId, int level);

    /**
     * 通过单位id查询用户
     * @param level
     * @param orgId
     * @return
     */
    List<UserDTO> getUsersByOrgId(Integer level, Integer orgId);

    /**
     * 搜索用户
     * @param realmGuids 所属域的guid
     * @param pageIndex
     * @param pageSize
     * @param state
     * @param condition
     * @return
     */
    Page<UserDTO> searchUser(int pageIndex, int pageSize, Integer state, String condition, Collection<String> realmGuids);

    /**
     * 强制修改密码
     */
    boolean forceChangePwd(PwdChangeDTO pcDTO);

    /**
     * 强制修改密码
     */
    boolean forceChangePwd(PwdChangeDTO pcDTO, boolean executorAdmin);

    /**
     * 获取用户所在单位
     * @param userId
     * @return
     */
    List<OrgDTO> getOrgsByUserId(int userId);

    /**
     * 修改单位信息
     * @param orgDTO
     * @param keys
     * @return
     */
    boolean updateOrg(OrgDTO orgDTO, String... keys);

    /**
     * 根据单位guid删除单位
     * @param orgGuid
     */
    boolean deleteOrgByGuid(String orgGuid);

    /**
     * Takes a single numeric org id, while hangOrg takes a guid list and a CurrentAction.
     */
    void hangOrgById(int orgId);

    /**
     * 新增用户并关联到域
     * @param user
     * @param realmGuid
     * @return
     */
    @Deprecated
    UserDTO addUser(UserDTO user, String realmGuid);

    /**
     * 判断登录名是否存在
     * @param loginName
     * @return
     */
    boolean existByLoginName(String loginName);

    /**
     * Companion check to existByLoginName for mobile phone numbers.
     */
    boolean existsMobilephone(String mobilephone);

    /**
     * 查询用户所处的所有角色。
     * TODO 是否应该查询到岗
     * @param userGuid
     * @return
     */
    List<RoleDTO> getPostOfUserByGuid(String userGuid);

    /**
     * 根据登录名查询用户所处的所有角色
     * @param loginName
     * @return 角色列表
     */
    List<RoleDTO> getPostOfUserByLoginName(String loginName);

    /**
     * 获取指定条件的用户
     * @param identities 用户id或guid
     * @return
     */
    List<UserDTO> getUsers(Collection identities);

    /**
     * 传入单位状态列表，获取总局信息
     * @param states
     * @return
     */
    OrgDTO getMainBureau(Collection<Integer> states);

    /**
     * 用户置为失效状态
     * @param userGuid
     * @return
     */
    User invalidateUser(String userGuid);

    /**
     * 用户有效期验证
     */
    void validateUserExpiration();

}

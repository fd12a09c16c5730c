package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.User;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;

/**
 * Org-user link records keyed by Integer id, with lookups by org guid and user guid. Several list
 * methods come in pairs with and without a Sort. In listByUserGuid the element type T is inferred
 * from the call site, so the compiler does not check the stored elements against it.
 */
public interface OrgUserDmn extends GenericDmn<OrgUserEntity, Integer> {
	/**
	 * 组织-用户关联查询前置准备
	 *
	 * @param orgGuid      组织guid
	 */
	public String prepare(String orgGuid);

	/**
	 * 添加组织-用户关联
	 *
	 * @param orgUser 组织-用户关联实体
	 * @return 用户和组织关系
	 */
	public OrgUser add(OrgUser orgUser);

	/**
	 * 修改组织-用户关联
	 *
	 * @param orgUser 组织-用户关联实体
	 * @return
	 */
	public OrgUser modify(OrgUser orgUser);

	/**
	 * 根据单位guid获取组织-用户关联
	 *
	 * @param orgGuid 单位或部门guid
	 * @return 组织-用户关联实体列表
	 */
	public List<OrgUser> listByOrgGuid(String orgGuid);

	/**
	 * 根据单位guid列表获得组织-用户关联
	 *
	 * @param orgGuids 单位或部门guid列表
	 * @return 组织-用户关联实体列表
	 */
	public List<OrgUser> listByOrgGuids(List<String> orgGuids);

	/**
	 * 根据单位guid列表和排序条件获得组织-用户关联
	 *
	 * @param orgGuids 单位或部门guid列表
	 * @param sort     排序条件
	 * @return 组织-用户关联实体列表
	 */
	public List<OrgUser> listByOrgGuids(List<String> orgGuids, Sort sort);

	/**
	 * 获取单位list信息
	 *
	 * @param orgGuids
	 * @param userStates 用户状态列表
	 * @return 单位list信息
	 */
	public List<OrgUser> listByOrgGuidsAndUserStates(List<String> orgGuids, List<Integer> userStates);

	/**
	 * 根据单位列表、用户状态列表和排序获取组织用户关系列表
	 *
	 * @param orgGuids   单位列表
	 * @param userStates 用户状态列表
	 * @param sort       排序条件
	 * @return 组织用户关系列表
	 */
	public List<OrgUser> listByOrgGuidsAndUserStates(List<String> orgGuids, List<Integer> userStates, Sort sort);

	/**
	 * 获取指定用户guid所有相关联的用户组织关系实体
	 *
	 * @param userGuid 用户userGuid
	 * @return 用户组织关系实体list
	 */
	public <T extends OrgUser> List<T> listByUserGuid(String userGuid);

	/**
	 * 用户-岗位向上移动
	 *
	 * @param orgUserGuid
	 */
	public void upStationSort(String orgUserGuid);

	/**
	 * 用户-岗位向下移动
	 *
	 * @param orgUserGuid
	 */
	public void downStationSort(String orgUserGuid);

	/**
	 * 组织-用户关系是否存在
	 *
	 * @param orgUser 用户组织关系实体
	 * @return true or false
	 */
	public boolean exists(OrgUser orgUser);

	/**
	 * 获取岗位可匹配的用户
	 *
	 * @param pageable   分页信息
	 * @param realmGuid  域guid
	 * @param loginName  与登录名匹配的
	 * @param userStates 用户状态列表
	 * @param orgUser    用户对象与组织对象关系
	 * @return
	 */
	public Page<OrgUserDTO> pageStationAvailableUserMembers(Pageable pageable, String realmGuid, String loginName, List<Integer> userStates, String orgUser);

	/**
	 * 判断user-org关系在OrgUser表里的数量
	 *
	 * @param orgGuid  组织guid
	 * @param userGuid 用户guid
	 */
	public long count(String orgGuid, String userGuid);

	/**
	 * 设置组织管理用户
	 *
	 * @param orgGuid  组织guid
	 * @param userGuid 用户guid
	 * @param isManger 是否设为管理员
	 * @return 用户是否已经为组织管理员
	 */
	public boolean setManager(String orgGuid, String userGuid, boolean isManger);

	/**
	 * 获取用户组织关系中的用户数据
	 *
	 * @param orgUserGuid 用户组织关系guid
	 * @return
	 */
	public User getUserOfOrgUser(String orgUserGuid);

	/**
	 * 根据单位ID和用户ID获取用户所在单位信息
	 *
	 * @param orgGuid  单位guid
	 * @param userGuid 用户guid
	 * @return 用户所在单位信息
	 */
	public OrgUser getOrgUser(String orgGuid, String userGuid);

	/**
	 * Returns every link for the org and user guid pair, while getOrgUser returns a single
	 * OrgUser. count reports how many links exist for the same pair.
	 */
	public List<OrgUser> getOrgUsers(String orgGuid, String userGuid);

	/**
	 * 单位添加用户-修改单位用户.
	 *
	 * @param orgUser 用户组织关系实体
	 * @return 修改后的用户组织关系实体
	 */
	public OrgUser updateOrgUser(OrgUser orgUser);


	/**
	 * 根据某个单位guid删除单位与用户关系
	 * @param orgGuid 单位guid
	 * @param userGuid 用户guid
	 */
	void deleteByOrgGuidAndUserGuid(String orgGuid, String userGuid);

	/**
	 * 获取单位下的用户guid列表
	 * @param orgGuid
	 * @return
	 */
	List<String> listUserGuidsByOrgGuid(String orgGuid);

	/**
	 * 获取单位正常用户
	 * @param orgGuids 获取整个单位路径
	 * @return 用户列表
	 */
	List listOrgNormalUserExts(List<String> orgGuids);

	/**
	 * 查询单位下的用户，以单位guid为条件查询并分页
	 * @param pageable
	 * @param orgGuids
	 * @return
	 */
	public Page<User> pageUsersByOrgGuidIn(Pageable pageable, List<String> orgGuids);

	/**
	 * 根据单位guid列表查询用户列表
	 * @param orgGuids 单位guid列表
	 * @return 用户列表
	 */
	public List<User> listUsersByOrgGuidIn(List<String> orgGuids);

	/**
	 * 根据单位guid列表和用户状态获取排序后的单位用户
	 * @param orgGuids 单位guid列表
	 * @param userStates 用户状态列表
	 * @return 返回用户列表
	 */
	public List<User> listUsersByOrgGuidAndUserStateWithSort(List<String> orgGuids, List<Integer> userStates);

	/**
	 * 转换为dto
	 * @param orgUser
	 * @return
	 */
	public OrgUserDTO convertOrgUser2DTO(OrgUser orgUser);

	/**
	 * 转换为dto
	 * @param orgUserMembers
	 * @return
	 */
	public List<OrgUserDTO> convertOrgUser2DTO(List<OrgUser> orgUserMembers);
}

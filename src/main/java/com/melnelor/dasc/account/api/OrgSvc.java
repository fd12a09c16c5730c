package com.melnelor.dasc.account.api;

import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.transaction.Transactional;

public interface OrgSvc {

    // --------------------------------------------------------------------------------------------------
    // 域中的组织机构
    // --------------------------------------------------------------------------------------------------

    /**
     * 类型：字典
     */
    final static String DICTIONARY_ORG = "3";

    /**
     * 组织机构查询前置准备
     * @param realmGuid
     * @param orgTypes
     * @param order
     * @param root
     * @return
     */
    String prepare(String root, String order, Integer orgTypes, String realmGuid);

    /**
     * 获取域下的组织机构
     * @param realmGuid 所属的领域
     * @param parentGuid 要获取的上级单位的guid
     * @param withItSelf 是否查询时包含上级单位在内
     * @param domainBelongType 所属的域的关联
     * @param orgState 单位状态
     * @param orgTypes 要查询的所要筛选出来的单位类型
     */
    List<Org> listOrgsOfRealm(String parentGuid, String realmGuid, int domainBelongType, int orgState, boolean withItSelf, Integer... orgTypes);

    /**
     * 获取下级单位列表
     * @param parentGuid 要获取的上级单位guid
     * @param orgState 单位状态
     * @param withItSelf 是否查询时包含上级单位在内
     * @param domainBelongType 领域关联属性
     * @param orgTypes 要查询的所要筛选出来的单位类型
     */
    List<Org> listChildren(String parentGuid, int orgState, Integer domainBelongType, boolean withItSelf, Integer... orgTypes);

    /**
     * 获取下级单位列表
     * @param parentGuids 要获取的上级单位guid列表
     * @param orgState 单位状态
     * @param withItSelf 是否查询时包含上级单位在内
     * @param domainBelongType 领域关联属性
     * @param orgTypes 要查询的所要筛选出来的单位类型
     */
    List<Org> listChildren(Collection<String> parentGuids, int orgState, Integer domainBelongType, boolean withItSelf, boolean ifContainParent, Integer... orgTypes);

    /**
     * 通过orgId 查孩子
     * @param orgId
     * @param orgState
     * @param orgType
     * @param withItSelf
     * @return
     */
    List<Org> listChildren(Integer orgId, int orgState, int orgType, boolean withItSelf);

    /**
     *获取改机构孩子
     * @param currentOrgs
     * @return
     */
    List<Org> listChildrenByOrgsRecursive(List<Org> currentOrgs);

    /**
     * 根据guid列表获取单位实体列表
     * @param orgGuids 要查询的的org_guid
     * @return 返回单位实体
     */
    Collection<Org> listByGuids(Collection<String> orgGuids);

    /**
     * 指定条件之内的查询
     * @param orgGuids 单位guid列表
     * @param orgStates 查询的单位状态
     * @param orgTypes 查询的单位类型
     * @param comparator 排序规则
     */
    List<Org> listByGuids(Collection<String> orgGuids, Collection<Integer> orgStates, Collection<Integer> orgTypes, Comparator<Org> comparator);

    /**
     * 查询正常状态的单位
     * @param orgGuids 单位guid列表
     * @param orgTypes 单位类型
     */
    List<Org> listNormalByGuids(List<String> orgGuids, List<Integer> orgTypes);

    /**
     * 查询排序后的正常状态单位
     * @param orgGuids
     * @param orgTypes
     * @return
     */
    List<Org> listSortedNormalByGuids(List<String> orgGuids, List<Integer> orgTypes);

    /**
     * 通过orgType2区分机构的来源
     * @param orgType2
     * @param realmGuid
     * @return
     */
    List<Org> listByOrgType2(String orgType2, String realmGuid);

    /**
     * 通过orgType2来匹配机构
     * @param orgType2
     * @param subOrgType2
     * @return
     */
    List<Org> listByOrgType2Mark(String subOrgType2, String orgType2);

    /**
     * 检索的树结构
     * @param realmGuid
     * @return
     */
    Tree<Org, String> treeByRealmGuid(String realmGuid);

    /**
     * 查询当前单位下面正常状态的孩子
     * @param currentOrgs
     * @return
     */
    List<Org> listChildrenByIds(Collection<Integer> currentOrgs);

    /**
     * 获取同级同种类型的单位
     * @param realParentId 父级单位id
     * @return 获取同级同种类型的单位
     */
    List<Org> listByBureau(int realParentId);

    /**
     * 按状态递归查询单位下的机构
     * @param domainUnitIds
     * @param orgState
     * @return
     */
    List<Org> listByUnitIdsAndStateRecursion(List<Integer> domainUnitIds, Collection<Integer> orgState);

    /**
     * 查询单位下所有
     * @param unitIds
     * @return
     */
    List<Org> listByUnitIdsRecursion(List<Integer> unitIds);

    /**
     * 查询该用户所在部门所属的下级单位
     * @param subUnitId
     * @param orgType
     * @return
     */
    List<Org> listSubOrgs(Integer subUnitId, Integer orgType);

    /**
     * 获取机构的办公室列表
     * 通过parent找孩子
     * @param orgParentId
     * @return
     */
    List<Org> listOfficesOfParents(Integer... orgParentId);

    /**
     * 通过parent找孩子
     * @param orgGuid
     * @return
     */
    List<Org> listChildren(Collection<String> orgGuid);

    /**
     * 查询上级单位，有递归与不递归之分
     * @param orgs
     * @param recursive
     * @return
     */
    List<Org> listParentByOrgs(List<Org> orgs, boolean recursive);

    List<Org> listParent(Collection<String> orgGuids, boolean recursive);

    Org hangOrg(String guid);

    /**
     * 查询域下的单位
     * @param realmGuid
     * @param orgType
     * @param orgState
     * @param withItSelf
     * @return
     */
    List<Org> listOrgChildrenOfRealms(String realmGuid, Integer orgType, Integer orgState, Boolean withItSelf);

    /**
     * 根据单位guid获取所属域guid
     * @param guid
     * @return
     */
    String getRealmGuidByOrgGuid(String guid);

    /**
     * 通过guid找单位
     * @param guid
     * @return
     */
    List<Org> listUnitByGuids(Collection<String> guid);

    /**
     * 通过guid找部门
     * @param guid
     * @return
     */
    List<Org> listByUnitGuidsRecursion(List<String> guid);

    /**
     * 获取单位
     * @param orgGuid 单位guid
     * @return 单位
     */
    Org getUnit(String orgGuid);

    /**
     * 获取上一级部门
     * @param orgGuid
     * @return
     */
    Org getUintParentUnit(String orgGuid);

    /**
     * 获取部门的上级机构
     * @param userGuid
     * @return
     */
    Org getRootUnit(String userGuid);

    // --------------------------------------------------------------------------------------------------
    // 组织机构
    // --------------------------------------------------------------------------------------------------

    /**
     * 添加组织机构，失败返回null
     * @param excessiveDomianFirstParameter 来自客户端，对应数据库的字段,等价于realmGuid
     * @param excessiveDomianSecondParameter 来自客户端，对应数据库的字段,等价于取值属性parentGuid
     * @param org 机构实体信息
     * @return 机构实体，失败返回null
     */
    @Transactional
    Org addOrg(String excessiveDomianFirstParameter, String excessiveDomianSecondParameter, Org org);

    /**
     * 根据主键删除org,成功了返回true.
     * @param id 单位id
     */
    @Transactional
    boolean deleteOrg(int id);

    /**
     * 删除单位
     */
    @Transactional
    boolean deleteOrg(String orgGuid, CurrentAction currentAction);

     List<OrgDTO> listOrgChainByIds(Collection<Integer> ids);

     List<Org> listUnitByOrgIds(Collection<Integer> orgIds);

    /**
     * 获取上级机构列表 包含自己
     * @param orgGuid
     * @param include
     * @return
     */
     List<Org> listParentOrgList(String orgGuid, boolean include);
}

package com.melnelor.dasc.account.api;

import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.transaction.Transactional;

/**
 * Organization queries within realms. In the listChildren family a childrenLevel of 0 means
 * unlimited depth. orgStates is varargs, so omitting it passes an empty array. orgType is int in
 * some overloads and Integer in others, so only the Integer forms accept null. DICTIONARY_ORG is a
 * String, so it cannot be passed where orgType is an int or Integer. deleteOrg is overloaded on a
 * numeric id and on a guid with a CurrentAction.
 */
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
     * @param orgGuid
     * @param orgType
     * @param parentGuid
     * @return
     */
    String prepare(String realmGuid, String orgGuid, Integer orgType, String parentGuid);

    /**
     * 获取域下的组织机构
     * @param realmGuid 所属的领域
     * @param parentGuid 要获取的上级单位的guid
     * @param containSelf 是否查询时包含上级单位在内
     * @param childLevel 下级深度，为0 不限深度
     * @param orgType 机构类型，仅为1时按类型过滤
     * @param orgStates 单位状态
     */
    List<Org> listOrgsOfRealm(String realmGuid, String parentGuid, int childLevel, int orgType, boolean containSelf, Integer... orgStates);

    /**
     * 获取下级单位列表
     * @param parentGuid 要获取的上级单位guid
     * @param childrenLevel 下级深度，为0 不限深度
     * @param containSelf 是否查询时包含上级单位在内
     * @param orgType 要查询的所要筛选出来的单位类型
     * @param orgStates 单位状态
     */
    List<Org> listChildren(String parentGuid, int childrenLevel, Integer orgType, boolean containSelf, Integer... orgStates);

    /**
     * 获取下级单位列表
     * @param parentGuids 要获取的上级单位guid列表
     * @param childrenLevel 下级深度，为0 不限深度
     * @param containSelf 是否查询时包含上级单位在内
     * @param orgType 要查询的所要筛选出来的单位类型
     * @param orgStates 单位状态
     */
    List<Org> listChildren(Collection<String> parentGuids, int childrenLevel, Integer orgType, boolean containSelf, boolean stopWhenChildIsUnit, Integer... orgStates);

    /**
     * 通过orgId 查孩子
     * @param orgId
     * @param childrenLevel
     * @param orgType
     * @param containSelf
     * @return
     */
    List<Org> listChildren(Integer orgId, int childrenLevel, int orgType, boolean containSelf);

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
     * @param orgTypes 查询的单位类型
     * @param orgStates 查询的单位状态
     * @param comparator 排序规则
     */
    List<Org> listByGuids(Collection<String> orgGuids, Collection<Integer> orgTypes, Collection<Integer> orgStates, Comparator<Org> comparator);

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
     * @param realmGuid
     * @param orgType2
     * @return
     */
    List<Org> listByOrgType2(String realmGuid, String orgType2);

    /**
     * 通过orgType2来匹配机构
     * @param realmGuid
     * @param mark
     * @return
     */
    List<Org> listByOrgType2Mark(String realmGuid, String mark);

    /**
     * 检索的树结构
     * @param realmGuid
     * @return
     */
    Tree<Org, String> treeByRealmGuid(String realmGuid);

    /**
     * 查询当前单位下面正常状态的孩子
     * @param orgIds
     * @return
     */
    List<Org> listChildrenByIds(Collection<Integer> orgIds);

    /**
     * 获取同级同种类型的单位
     * @param realParentId 父级单位id
     * @return 获取同级同种类型的单位
     */
    List<Org> listByBureau(int realParentId);

    /**
     * 按状态递归查询单位下的机构
     * @param unitIds
     * @param states
     * @return
     */
    List<Org> listByUnitIdsAndStateRecursion(List<Integer> unitIds, Collection<Integer> states);

    /**
     * 查询单位下所有
     * @param unitIds
     * @return
     */
    List<Org> listByUnitIdsRecursion(List<Integer> unitIds);

    /**
     * 查询该用户所在部门所属的下级单位
     * @param type
     * @param orgId
     * @return
     */
    List<Org> listSubOrgs(Integer type, Integer orgId);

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
     * @param stopWhileUnit
     * @return
     */
    List<Org> listParentByOrgs(List<Org> orgs, boolean stopWhileUnit);

    /**
     * Guid-based counterpart of listParentByOrgs, which takes Org models. endWithUnit is a boolean
     * stop flag like stopWhileUnit and stopOnUnit elsewhere in this interface.
     */
    List<Org> listParent(Collection<String> orgGuids, boolean endWithUnit);

    /**
     * Takes one guid and no CurrentAction. AccountSvc.hangOrg takes a guid list and an action.
     */
    Org hangOrg(String guid);

    /**
     * 查询域下的单位
     * @param parentGuid
     * @param childLevel
     * @param orgType
     * @param containSelf
     * @return
     */
    List<Org> listOrgChildrenOfRealms(String parentGuid, Integer childLevel, Integer orgType, Boolean containSelf);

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
     * @param orgGuid
     * @return
     */
    Org getRootUnit(String orgGuid);

    // --------------------------------------------------------------------------------------------------
    // 组织机构
    // --------------------------------------------------------------------------------------------------

    /**
     * 添加组织机构，失败返回null
     * @param realmGuid 域guid
     * @param parentGuid 上级机构guid
     * @param org 机构实体信息
     * @return 机构实体，失败返回null
     */
    @Transactional
    Org addOrg(String realmGuid, String parentGuid, Org org);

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

     /**
      * Takes numeric ids and returns OrgDTO, while most methods here return Org.
      */
     List<OrgDTO> listOrgChainByIds(Collection<Integer> ids);

     /**
      * Id-based. listUnitByGuids takes guids.
      */
     List<Org> listUnitByOrgIds(Collection<Integer> orgIds);

    /**
     * 获取上级机构列表 包含自己
     * @param orgGuid
     * @param stopOnUnit
     * @return
     */
     List<Org> listParentOrgList(String orgGuid, boolean stopOnUnit);
}

/*
 * Declares org persistence over OrgEntity rows keyed by Integer, inheriting generic operations
 * from GenericDmn. It adds transactional add, delete and modify of the API Org type, lookups by
 * single attributes, guid lists, states and types, and parent and child navigation. It also covers
 * unit resolution, paging and a whole-org tree.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.Collection;
import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface OrgDmn extends GenericDmn<OrgEntity, Integer> {

    //-----------------------------增删改相关-----------------------------

    @Transactional
    Org add(Org org);

    /**
     * Takes the Integer id, the same key type as GenericDmn<OrgEntity, Integer>, not a guid.
     */
    @Transactional
    void delete(Integer orgId);

    /**
     * The varargs excludePropertyNames can be left empty, which passes an empty array. The fully
     * qualified CurrentAction is the same type as the import.
     */
    @Transactional
    boolean modify(Org org, com.melnelor.dcc.security.auth.api.CurrentAction currentAction, String... excludePropertyNames);

    //-----------------------------查询相关-----------------------------

    List<Org> getOrgsByShortName(String shortName);

    /**
     * Lookups by a single attribute return lists, so callers must handle zero or several matches.
     */
    List<Org> getOrgsByOrgtype2(String orgType2);

    List<Org> getOrgsByOrgCode(String orgCode);

    List<Org> getOrgsByRemark(String remark);

    List<Org> getOrgsByOrgType(int orgType);

    List<Org> listOrgByGuids(Collection<String> orgGuids);

    /**
     * 递归查询上级单位
     * @param orgIds 单位id列表
     * @return 上级单位列表
     */
    @Deprecated
    List<Org> listParentRecursion(Collection<Integer> orgIds);

    /**
     * 递归查询下级单位
     * @param orgIds 单位id列表
     * @return 下级单位列表
     */
    @Deprecated
    List<Org> listRelatedChildrenRecursion(Collection<Integer> orgIds);

    /**
     * 获取机构所在单位
     * @param org
     * @return
     */
    Org getUnit(Org org);

    /**
     * Unlike listOrgByGuids, the guids here are combined with an orgTypes filter.
     */
    List<Org> getOrgByGuidsNot(List<String> orgGuids, List<Integer> orgTypes);

    List<OrgDTO> getAllUnit();

    List<Org> getOrg(String orgName);

    /**
     * With no orgStates given, the varargs array is empty, not null.
     */
    Page<Org> getOrgByPage(Pageable pageable, Integer... orgStates);

    /**
     * 获取机构所在单位
     * @param orgId 机构id
     * @return 机构所在单位
     */
    Org getUnit(Integer orgId);

    /**
     * 列出域下的所有可用单位（状态为未作废）
     * @return 返回单位类型为单位的单位列表
     */
    List<OrgDTO> listNotRevoke();

    //-----------------------------其它-----------------------------

    Org save(Org org);

    boolean exists(Org org);

    List<Org> getRootOrgs();

    Org getMainBureau();

    Org orgRecover(String orgGuid);

    String prepareSearchBar();

    OrgEntity getParentByGuid(String parentGuid);

    /**
     * Unlike getMainBureau, this variant takes the states to match.
     */
    Org getMainBureaues(Collection<Integer> states);

    List<OrgDTO> getAllOrgByState(Collection<Integer> states);

    List<Org> getByParentIdInAndOrgTypeIn(Collection<Integer> ids, List<Integer> orgTypes);

    /**
     * The tree carries Org nodes keyed by String.
     */
    Tree<Org, String> treeAll();

    /**
     * Returns a raw List, so elements reach callers untyped and must be cast.
     */
    List getDirectChildren(int parentId);

    OrgEntity getOrgByRemake(String remark);

    /**
     * 根据用户领导获取机构列表
     * @param chargeLeaderGuid 用户领导guid
     * @return 机构列表
     */
    List<Org> findByChargeLeaderGuid(String chargeLeaderGuid);

}

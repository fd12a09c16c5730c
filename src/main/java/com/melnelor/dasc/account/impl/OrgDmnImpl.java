/*
 * Manages organisations: creating, editing and restoring them, looking them up by attribute, and
 * walking the hierarchy. Organisations with orgType 1 act as units; other types must sit under a
 * parent. Walks go upward until a unit is found, or downward through all children. Two cached
 * views, the non-revoked list and the full tree, share the "allOrgs" cache. add and delete clear
 * that cache directly, while modify and orgRecover publish OrgChangedEvent, which clearAllCache
 * listens for. State 1 is the normal state: add forces it, lookups filter on it, and orgRecover
 * restores it.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.tree.Tree;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.RealmOrgDmn;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.jpa.OrgEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRepo;
import com.melnelor.dasc.dictionary.DictionaryDmn;
import com.melnelor.dasc.dictionary.impl.jpa.DictionaryEntity;
import com.melnelor.dasc.fieldValidate.api.FieldValidateDefinitionDmn;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.account.OrgAddedEvent;
import com.melnelor.dcc.security.api.account.OrgChangedEvent;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.OrgRevokedEvent;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 *
 * <li>Org的CRUD接口体现，对各实现接口的实现，以及一些Org级的业务</li>
 */
@Service
public class OrgDmnImpl extends GenericDmnImpl<OrgEntity,Integer> implements OrgDmn {
    @Autowired
    OrgRepo orgRepo;
    @Autowired
    RealmOrgDmn realmOrgDmn;
    @Autowired
    UserDmn userDmn;
    @Autowired
    DictionaryDmn dictionaryDmn;

    @Autowired
    FieldValidateDefinitionDmn fieldValidateDefinitionDmn;
    /**
     * Publishes OrgChangedEvent after modify and orgRecover so that clearAllCache empties the
     * "allOrgs" cache.
     */
    @Autowired
    ApplicationEventPublisher applicationEventPublisher;

    /**
     * Passed to BeanUtil.toChangeString as its dictionary argument when modify builds the change
     * description.
     */
    private static final String DICTIONARY_ORG = "3";

    Logger log = LoggerFactory.getLogger(getClass());

    @Override
    public String getEntityName(){
        return "机构";
    }


    public GuidCrudRepository getRepository() {
        return orgRepo;
    }

    /**
     * Sorts by sortNo, then by shortName, both ascending. The unit lists, getMainBureau's choice
     * of the first unit and the cached non-revoked list all use this order.
     */
    Sort defaultSort = PageUtil.getSort(Sort.Direction.ASC, "sortNo", "shortName");

    @Override
    @Transactional
    public Org save(Org org) {
        // Accepts any Org. A non-entity is copied into a new OrgEntity through BeanHelper so that
        // the base save always receives an entity.
        return super.save(org instanceof OrgEntity ? (OrgEntity) org
                : BeanHelper.copyProperties(org, OrgEntity.class));
    }

    @Override
    @Transactional
    @CacheEvict(cacheNames = "allOrgs", allEntries = true)
    public void delete(Integer orgId){
        orgRepo.deleteById(orgId);
    }
    @Override
    public boolean exists(Org org){
        // A guid takes precedence over an id. A null org, or one with neither a guid nor an id,
        // yields false without any query.
        boolean exist = false;
        if(org != null){
            if(StringUtils.isNotBlank(org.getGuid())){
                exist = existsByGuid(org.getGuid());
            }else if(org.getId() != null){
                exist = existsById(org.getId());
            }
        }
        return exist;
    }
    @Override
    public List<Org> getRootOrgs() {
        return orgRepo.getRootOrgs(1);
    }

    /**
     * A null or empty orgType2 is allowed. Otherwise it must resolve to a dictionary entry and be
     * 1 to 38 characters long, or a BusinessException is thrown.
     */
    private void checkOrgType2(String  orgType2){
        if(!StringUtil.isEmpty(orgType2)) {
            DictionaryEntity dictionary = dictionaryDmn.findByGuid(orgType2);
            if (dictionary == null) {
                throw new BusinessException("单位二级类型不存在");
            }
            BeanUtil.checkFieldLength("单位二级类型", orgType2,1,38);
        }
    }

    @Override
    @Transactional
    @CacheEvict(cacheNames = "allOrgs", allEntries = true)
    public Org add(Org org) {
        // A null org is returned as null, with no validation and no exception.
        if(org == null){
            return null;
        }
        // shortName is filled in before the required-field check. So if fullName is also blank,
        // that check fails instead of saving empty names.
        if (StringUtils.isBlank(org.getShortName())) {
            org.setShortName(org.getFullName());
        }
        // Whatever state the caller supplied is overwritten, so every new organisation starts in
        // the normal state.
        org.setState(1);
        fieldValidateDefinitionDmn.validate(org,getEntityName());
        checkOrgType2(org.getOrgType2());
        String[] requiredFields = {"fullName","shortName"};
        BeanHelper.checkNullable(org, requiredFields,"无法添加新的机构，因为没有为它指定字段[{0}]的值。");
        // An empty leader guid is normalised to null. Otherwise the leader is loaded through
        // userDmn before saving, and the returned user is not used.
        if(StringUtil.isEmpty(org.getChargeLeaderGuid())){
            org.setChargeLeaderGuid(null);
        }else {
            userDmn.loadByGuid(org.getChargeLeaderGuid());
        }

        // A parentGuid takes precedence over parentId, and a parentId of null or 0 means no
        // parent. Both fields are then rewritten from the loaded parent so they agree. For
        // example, a blank parentGuid with parentId 5 loads organisation 5 and copies its guid
        // into parentGuid.
        Org parent = null;
        if(!StringUtil.isEmpty(org.getParentGuid())){
            parent = loadByGuid(org.getParentGuid());
        }else {
            if(org.getParentId() != null && org.getParentId() != 0) {
                parent = loadById(org.getParentId());
            }
        }

        if(parent != null){
            org.setParentGuid(parent.getGuid());
            org.setParentId(parent.getId());
        }
        // Only orgType 1 may be created without a parent. Any other type with no resolved parent
        // guid is rejected.
        if(1 != org.getOrgType() && StringUtils.isBlank(org.getParentGuid())){
            throw new BusinessException("部门不能做为根级机，请选择单位或部门作为父级机构");
        }

        org.setCreateDate(new Date());
        // With the ascending defaultSort, organisations given no sortNo appear after those with
        // lower numbers.
        if(org.getSortNo() == null){
            org.setSortNo(9999);//default sortNo
        }
        return save(org);
    }

    /**
     * Returns at once when the parent guid is unchanged. An empty guid turns the organisation into
     * a root with parentId 0, the same marker that add and the hierarchy walks read as "no
     * parent". A non-empty guid loads the parent and takes its id.
     */
    private Org setParent(OrgEntity org,String parentGuid) {
        if(StringUtil.equals(org.getParentGuid(),parentGuid)){
            return org;
        }
        if (StringUtil.isEmpty(parentGuid)) {
            //顶级机构
            org.setParentId(0);
            org.setParentGuid("");
        } else {
            OrgEntity parent = this.loadByGuid(parentGuid);
            org.setParentId(parent.getId());
            org.setParentGuid(parentGuid);
        }
        return org;
    }

    @Transactional
    @Override
    public boolean modify(Org org, CurrentAction currentAction,String ... excludeAttributes) {
        // state and orgType must be present. state is not among the copied fields, so modify never
        // changes it; orgRecover and add are the paths that set state 1.
        checkOrgType2(org.getOrgType2());
        String[] requiredFields = {"fullName","shortName", "orgType", "state"};
        BeanHelper.checkNullable(org, requiredFields,"无法更新的机构，因为没有它的必要字段[{0}]的值为空。");

        // This is the only set of properties copied from the caller. The parent is handled
        // separately by setParent, and guid, state and createDate are never copied.
        String[] canUpdatedField = {"fullName","chargeLeaderGuid", "orgCode", "orgType", "orgType2", "py", "remark",
                "responsibility", "shortName", "sortNo", "belongType"};

        List<String> updateField = new ArrayList();
        // Excluded names are removed from the whitelist. For example, excluding "py" and "remark"
        // leaves 9 of the 11 fields. If every field is excluded, the copy, validation and save are
        // skipped, but setParent has still run and the event is still published.
        if(ArrayUtils.isNotEmpty(excludeAttributes)){
            for(String field : canUpdatedField){
                if(!ArrayUtils.contains(excludeAttributes,field)){
                    updateField.add(field);
                }
            }
            canUpdatedField = updateField.toArray(new String[0]);
        }

        OrgEntity current = loadByGuid(org.getGuid());
        // The snapshot is taken before setParent and the copy so that the change description
        // compares the stored values with the new ones.
        OrgDTO orgDTOOld = BeanHelper.copyProperties(current, OrgDTO.class);
        setParent(current,org.getParentGuid());
        if(ArrayUtils.isNotEmpty(canUpdatedField)) {
            BeanHelper.copyProperties(org, current, canUpdatedField);
            fieldValidateDefinitionDmn.validate(current, getEntityName());
            orgRepo.save(current);
        }
        applicationEventPublisher.publishEvent(new OrgChangedEvent(current));

        OrgDTO orgDTONew = BeanHelper.copyProperties(current, OrgDTO.class);
        // The action result reads "[old short name]:标识[guid]," followed by the field-by-field
        // change string.
        StringBuffer buffer = new StringBuffer();
        buffer.append("[" + orgDTOOld.getShortName() + "]:标识[" + org.getGuid()+"],"
                + BeanUtil.toChangeString(orgDTOOld, orgDTONew, DICTIONARY_ORG));
        currentAction.setResult(buffer.toString());
        return true;
    }


    /**
     * These attribute lookups return null, not an empty list, for empty input, and match only
     * organisations in state 1. getOrgsByOrgtype2 differs: it tests for blank input and applies no
     * state filter.
     */
    @Override
    public List<Org> getOrgsByShortName(String shortName) {
        if (!StringUtil.isEmpty(shortName)) {
            return orgRepo.getByShortNameAndState(shortName, 1);
        }
        return null;
    }

    @Override
    public List<Org> getOrgsByOrgtype2(String orgType2){
        if (!StringUtil.isBlank(orgType2)) {
            return orgRepo.getOrgsByOrgtype2(orgType2);
        }
        return null;
    }

    @Override
    public List<Org> getOrgsByOrgCode(String orgCode) {
        if (!StringUtil.isEmpty(orgCode)) {
            return orgRepo.getByOrgCodeAndState(orgCode, 1);
        }
        return null;
    }

    @Override
    public List<Org> getOrgsByRemark(String remark) {
        if (!StringUtil.isEmpty(remark)) {
            return orgRepo.getByRemarkAndState(remark, 1);
        }
        return null;
    }

    @Override
    public List<Org> getOrgsByOrgType(int orgType) {
        return orgRepo.getByOrgTypeAndState(orgType, 1);
    }

    @Override
    public List<Org> listOrgByGuids(Collection<String> guids){
        return findByGuids(guids);
    }

    /**
     * Climbs level by level. Units are kept, and each non-unit is replaced by its parent until
     * none remain. For example, with ids {7, 9}, where 9 is a unit and 7 is a department under
     * department 4 under unit 2: round 1 keeps 9 and queues 4, round 2 queues 2, and round 3 keeps
     * 2 and stops. The result is units 2 and 9 sorted by sortNo. A non-unit with parentId null or
     * 0 contributes nothing.
     */
    @Override
    public List<Org> listParentRecursion(Collection<Integer> orgIds){
        if(orgIds == null || orgIds.size() == 0){
            return new ArrayList<>();
        }
        List<Org> orgRelated = new ArrayList<>();
        Set<Org> unitSet = new HashSet<>();
        List<Integer> queryOrgIds = new ArrayList<>();
        Iterable<OrgEntity> orgIt = findByIds(orgIds);
        boolean loop = true;
        while (loop){
            queryOrgIds.clear();
            for(Org org: orgIt){
                if(org.getOrgType() == 1){
                    unitSet.add(org);
                }else {
                    if(org.getParentId() != null && org.getParentId() != 0) {
                        queryOrgIds.add(org.getParentId());
                    }
                }
            }
            loop = !queryOrgIds.isEmpty();
            if(loop) {
                orgIt = findByIds(queryOrgIds);
            }
        }
        for(Org org: unitSet){
            orgRelated.add(org);
        }
        Collections.sort(orgRelated,getSortor());
        return orgRelated;
    }

    /**
     * Walks downward breadth-first. Each round fetches the direct children of the previous round's
     * ids and stops when a round finds none. The starting organisations are not included, only
     * their descendants of every type. Null or empty input returns null.
     */
    @Override
    public List<Org> listRelatedChildrenRecursion(Collection<Integer> orgIds){
        log.debug("根据单位[Ids={}]级联获取其部门信息。不构造树", orgIds);
        List<Org> allOrgs = null;
        Set<Org> allChild = new HashSet<>();

        List<Integer> ids = new ArrayList<>();
        if(orgIds == null || orgIds.size() == 0){
            return allOrgs;
        }
        List<OrgEntity> children = orgRepo.getDirectChildren(orgIds);
        boolean loop = true;
        while (loop){
            ids.clear();
            for(Org child: children){
                ids.add(child.getId());
                allChild.add(child);
            }
            loop = !ids.isEmpty();
            if(loop) {
                children = orgRepo.getDirectChildren(ids);
            }
        }
        allOrgs = new ArrayList<>(allChild);
        Collections.sort(allOrgs,getSortor());
        return allOrgs;
    }

    /**
     * If getById finds nothing, the null is passed on and getUnit(Org) returns null.
     */
    @Override
    public Org getUnit(Integer orgId) {//根据部门ID获取单位信息
        Org org = getById(orgId);
        return getUnit(org);
    }

    /**
     * Recurses upward through parentGuid. It returns the first orgType 1 organisation, or null
     * once a non-unit with parentId null or 0 is reached. Any RuntimeException during the climb is
     * logged and rethrown as a BusinessException naming the organisation it started from.
     */
    @Override
    public Org getUnit(Org org) {//根据部门信息获取单位信息
        try {
            if (org == null) {
                return null;
            }
            if (org.getOrgType() == 1) {
                return org;
            } else if (org.getParentId() == null || org.getParentId() == 0) {
                return null;
            } else {
                return getUnit(getByGuid(org.getParentGuid()));
            }
        }catch (RuntimeException e){
            String message = String.format("获取部门的单位信息失败[org=%s]",org.toString());
            log.error(message,e);
            throw new BusinessException(message);
        }
    }

    /**
     * Null means all of types 1, 2 and 3. An empty list is passed through as it is.
     */
    private List<Integer> getTypes(List<Integer> orgTypes){
        return orgTypes == null ? Arrays.asList(1,2,3) : orgTypes;
    }
    @Override
    public List<Org> getOrgByGuidsNot(List<String> orgGuids, List<Integer> orgTypes) {
        // An empty or null exclusion list is replaced by a one-element placeholder list so the
        // query always receives a non-empty collection.
        if(CollectionUtils.isEmpty(orgGuids)){
            orgGuids = Arrays.asList("----");
        }
        return orgRepo.findByGuidNotInAndOrgTypeIn(orgGuids,getTypes(orgTypes));
    }
    public List<OrgEntity> findNotRevoked(Sort sort) {
        return orgRepo.findNotRevoked(sort);
    }
    @Override
    public List<OrgDTO> getAllUnit(){
        log.debug("获取所有的单位。");
        return BeanHelper.copyProperties(orgRepo.getByOrgType(1, defaultSort), OrgDTO.class);
    }

    @Override
    public List<Org> getOrg(String orgName){
        return orgRepo.getByFullName(orgName);
    }

    @Override
    public Page<Org> getOrgByPage(Pageable pageable, Integer... orgStates){
        // When no states are given, the page holds only state 1 organisations.
        orgStates = getOrgStates(orgStates);
        return orgRepo.findByStateIn(orgStates,pageable);
    }

    Integer[] getOrgStates(Integer ... orgStates){
        if(ArrayUtils.isEmpty(orgStates)){
            orgStates = new Integer[]{1};
        }
        return orgStates;
    }

    Org getParentOrg(String guid) {
        return orgRepo.getParentByGuid(guid);
    }
    @Override
    public Org getMainBureau() {
        // Picks the first unit in defaultSort order, in any state, or null when there are no
        // units. getMainBureaues does the same but limits the choice to the given states.
        List<OrgEntity> units = orgRepo.getByOrgType(1, defaultSort);
        return CollectionUtils.isEmpty(units) ? null : units.get(0);
    }

    @Override
    public Org getMainBureaues(Collection<Integer> states) {
        List<OrgEntity> units = orgRepo.getByOrgTypeAndStateIn(1, states, defaultSort);
        return CollectionUtils.isEmpty(units) ? null : units.get(0);
    }

    @Override
    public List<OrgDTO> getAllOrgByState(Collection<Integer> states) {
        return BeanHelper.copyProperties(orgRepo.findAllByStateIn(states, defaultSort),OrgDTO.class);
    }

    @Override
    public List<Org> getByParentIdInAndOrgTypeIn(Collection<Integer> orgIds, List<Integer> orgTypes){
        orgTypes = getTypes(orgTypes);
        return orgRepo.getByParentIdInAndOrgTypeIn(orgIds,orgTypes);
    }

    @Override
    public Org orgRecover(String guid) {
        // Restores an organisation to state 1. This requires a parent, if one exists, in state 1,
        // and the organisation itself in neither state 3 nor state 1. So only other states, such
        // as the suspended state 2 listed in prepareSearchBar, are restored. The published event
        // clears the cache.
        Org parentOrg = getParentOrg(guid);
        if (parentOrg != null && parentOrg.getState() != 1) {
            throw new BusinessException("该机构不允许被恢复，它的父级机构处于挂起或撤销状态");
        }
        OrgEntity entity = loadByGuid(guid);
        if(entity.getState() == 3){
            throw new BusinessException( "撤销的机构不允许被恢复");
        }else if(entity.getState() == 1){
            throw new BusinessException( "已经是正常机构不需要被恢复");
        }
        //还原机构状态为正常
        entity.setState(1);
        save(entity);
        applicationEventPublisher.publishEvent(new OrgChangedEvent(entity));
        return entity;
    }

    @Override
    public OrgEntity getOrgByRemake(String remark) {
        return orgRepo.getByRemark(remark);
    }

    @Override
    public List<Org> findByChargeLeaderGuid(String userGuid){
        return orgRepo.findByChargeLeaderGuid(userGuid);
    }

    @Override
    public String prepareSearchBar() {
        // Fixed JSON listing the three states as value-label pairs: 1 normal, 2 suspended, 3
        // revoked.
        return "{\"states\":[{\"value\":1,\"type\":\"正常\"},{\"value\":2,\"type\":\"已挂起\"},{\"value\":3,\"type\":\"已撤销\"}]}";
    }

    @Override
    public OrgEntity getParentByGuid(String guid) {
        return orgRepo.getParentByGuid(guid);
    }
    /**
     * 缓存所有机构（非撤销）
     */
    @Override
    @Cacheable(value = "allOrgs", key = "'list'")
    public List<OrgDTO> listNotRevoke() {
        return BeanHelper.copyProperties(orgRepo.findNotRevoked(defaultSort), OrgDTO.class);
    }
    @Override
    @Cacheable(value = "allOrgs", key = "'tree'")
    public Tree<Org, String> treeAll() {
        // Cached under the key 'tree' and built from findAll, so it includes organisations in
        // every state, unlike the 'list' entry.
        long start = System.currentTimeMillis();
        List<Org> all = findAll();
        log.debug("orgDmn.findAll() elapsed:{}", System.currentTimeMillis() - start);
        return new Tree(all);
    }
    /**
     * The body is empty on purpose; the CacheEvict annotation does the work. Each of the three
     * events clears both the 'list' and 'tree' entries.
     */
    @EventListener({OrgAddedEvent.class, OrgRevokedEvent.class, OrgChangedEvent.class})
    @CacheEvict(cacheNames = "allOrgs", allEntries = true)
    public void clearAllCache() {
        // 添加/修改/撤销 机构时，上面两个方法的缓存清空
    }

    @Override
    public List getDirectChildren(int parentId){
        return orgRepo.getDirectChildren(parentId);
    }

    /**
     * Orders by sortNo ascending and treats a null sortNo as 0. Both recursive lists use it.
     * Collections.sort is stable, so ties keep the iteration order of the HashSet they came from.
     */
    private Comparator<Org> getSortor(){
        return new Comparator<Org>() {
            @Override
            public int compare(Org o1, Org o2) {
                int numO1 = o1.getSortNo() == null ? 0 : o1.getSortNo();
                int numO2 = o2.getSortNo() == null ? 0 : o2.getSortNo();
                return numO1 - numO2;
            }
        };
    }
}

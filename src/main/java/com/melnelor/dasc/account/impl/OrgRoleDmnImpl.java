/*
 * Manages link records between an organisation guid and a role guid, plus a sortNo that orders the
 * roles within one organisation. add checks for an existing pair first, so repeated calls do not
 * create duplicates. Role and organisation queries go straight to the repository. The last four
 * methods supply the sorting hooks: the scope is every link of the same organisation, identity is
 * the link guid, and the sort value is sortNo.
 */
package com.melnelor.dasc.account.impl;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.springboot.dao.springdata.GuidCrudRepository;
import com.melnelor.bdf.springboot.domain.springdata.GenericDmnImpl;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.OrgRole;
import com.melnelor.dasc.account.api.OrgRoleDmn;
import com.melnelor.dasc.account.impl.jpa.OrgRoleEntity;
import com.melnelor.dasc.account.impl.jpa.OrgRoleRepo;
import com.melnelor.dasc.util.CollectionUtil;
import com.melnelor.dcc.security.api.account.Org;
import com.melnelor.dcc.security.api.authorization.Role;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrgRoleDmnImpl extends GenericDmnImpl<OrgRoleEntity, Integer> implements OrgRoleDmn {

    @Autowired
    OrgRoleRepo orgRoleRepo;

    @Override
    public String getEntityName() {
        return "机构岗位关系";
    }

    public GuidCrudRepository<OrgRoleEntity, Integer> getRepository() {
        return orgRoleRepo;
    }

    /**
     * Returns the first match when several links share the pair, or null when none exists.
     */
    OrgRoleEntity findOneByOrgGuidAndRoleGuid(String orgGuid, String roleGuid) {
        OrgRoleEntity entity = null;
        List<OrgRoleEntity> entitys = orgRoleRepo.findByOrgGuidAndRoleGuid(orgGuid, roleGuid);
        if (CollectionUtil.isNotEmpty(entitys)) {
            entity = entitys.get(0);
        }

        return entity;
    }

    @Override
    public OrgRoleEntity get(String orgGuid, String roleGuid) {
        return findOneByOrgGuidAndRoleGuid(orgGuid, roleGuid);
    }

    /**
     * Unlike get, this turns a missing pair into a BusinessException that names both guids and the
     * entity name.
     */
    @Override
    public OrgRoleEntity load(String orgGuid, String roleGuid) {
        OrgRoleEntity entity = get(orgGuid, roleGuid);
        if (entity == null) {
            throw new BusinessException("[orgGuid={0},roleGuid={1}]的{2}不存在",
                    orgGuid, roleGuid, getEntityName());
        }
        return entity;
    }


    /**
     * Idempotent: an existing link is returned unchanged, with no save. Only a new link is created
     * and saved.
     */
    @Override
    public OrgRole add(String orgGuid, String roleGuid) {
        OrgRoleEntity entity = get(orgGuid, roleGuid);
        if (entity == null) {
            entity = new OrgRoleEntity();
            entity.setOrgGuid(orgGuid);
            entity.setRoleGuid(roleGuid);
            save(entity);
        }
        return entity;
    }

    @Transactional
    @Override
    public OrgRole add(OrgRole orgRole) {
        return add(orgRole.getOrgGuid(), orgRole.getRoleGuid());
    }

    @Override
    public List<Role> getRolesByOrg(String orgGuid) {
        return orgRoleRepo.getRolesByOrgGuid(orgGuid);
    }

    @Override
    public List<OrgRoleEntity> getByOrgGuid(String orgGuid) {
        // Links come back in ascending sortNo, the order the sort hooks maintain.
        Sort sort = PageUtil.getSort("sortNo");
        return orgRoleRepo.findByOrgGuid(orgGuid, sort);
    }

    @Override
    public Page<Role> getRolesCanAddToOrg(String orgGuid, Pageable pageRequest) {
        return orgRoleRepo.getRolesCanAddToOrg(orgGuid, pageRequest);
    }

    @Override
    public Page<Role> getRolesCanAddToOrg(String orgGuid, String searchContent, Pageable pageRequest) {
        return orgRoleRepo.getRolesCanAddToOrg(orgGuid, searchContent, pageRequest);
    }

    /**
     * Returns the count reported by the repository delete.
     */
    @Override
    public Long deleteByOrgGuidAndRoleGuidIn(String orgGuid, List<String> roleGuids) {
        return orgRoleRepo.deleteByOrgGuidAndRoleGuidIn(orgGuid, roleGuids);
    }

    @Override
    public List<Org> getOrgByRoleGuidAndOrgTypes(Collection<String> roleGuids, List<Integer> orgTypes){
        return orgRoleRepo.findOrgByRoleGuidAndOrgTypes(roleGuids, orgTypes);
    }

    @Override
    public List getOrgRoleExts(List<String> orgGuids) {
        return orgRoleRepo.findByOrgRoleExts(orgGuids);
    }

    /**
     * Loads the link by its own guid and returns every link of the same organisation in sortNo
     * order. These are the siblings among which a sort value is moved.
     */
    public List<OrgRoleEntity> getEntityInScope(String identity) {
        OrgRoleEntity orgRoleEntity = loadByGuid(identity);
        return getByOrgGuid(orgRoleEntity.getOrgGuid());
    }

    /**
     * Matches on the link's own guid, not on the org or role guid.
     */
    @Override
    public boolean equal(OrgRoleEntity entity, String identity) {
        return StringUtil.equals(identity, entity.getGuid());
    }

    @Override
    public Integer getSortValue(OrgRoleEntity entity) {
        return entity.getSortNo();
    }

    @Override
    public void setSortValue(OrgRoleEntity entity, Integer newSortNo) {
        entity.setSortNo(newSortNo);
    }
}

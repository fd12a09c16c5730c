/*
 * Declares realm persistence over RealmEntity keyed by Integer through GenericDmn. It adds a name
 * count that excludes one guid, paged listing as DTOs, and saving.
 */
package com.melnelor.dasc.account.api;

import com.melnelor.bdf.springboot.domain.springdata.GenericDmn;
import com.melnelor.dasc.account.impl.jpa.RealmEntity;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.api.authorization.RealmDTO;

import org.springframework.data.domain.Page;

public interface RealmDmn extends GenericDmn<RealmEntity, Integer> {

    /**
     * 查询域名、guid再计数
     * @param name
     * @param guid
     * @return
     */
    public int countByNameAndGuidNot(String name, String guid);

    /**
     * 查询所有域的信息
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public Page<RealmDTO> pageAll(Integer pageNumber, Integer pageSize);

    /**
     * 域查询前置准备
     */
    public String prepare();

    /**
     * Takes and returns the API Realm type rather than RealmEntity.
     */
    public Realm save(Realm realm);
}

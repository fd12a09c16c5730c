/*
 * Serves the account module over HTTP: realms, organizations (orgs), the membership of users in
 * orgs (org users), station roles, users, passwords and user secret keys. Nearly every handler
 * reads query, path or body parameters and makes one call on an injected domain object (the *Dmn
 * fields) or service (AccountSvc, OrgSvc, AccountAction, RealtimeStrategySvc). Many then copy the
 * result into DTOs with BeanHelper or convert a page, and each wraps its value with one of the
 * success overloads inherited from BaseController. The org and user push endpoints and the
 * userSync endpoints do not call services themselves; they dispatch to other handlers of this
 * class, so changing one of those handlers also changes push and sync behavior. The class-level
 * @Transactional gives each endpoint call a transaction.
 */
package com.melnelor.dasc.account.restapi;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.base.common.helper.BeanHelper;
import com.melnelor.bdf.base.common.result.Result;
import com.melnelor.bdf.framework.core.controller.BaseController;
import com.melnelor.bdf.spring.data.PageUtil;
import com.melnelor.bdf.util.base.CollectionUtil;
import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.dasc.account.api.AccountAction;
import com.melnelor.dasc.account.api.AccountSvc;
import com.melnelor.dasc.account.api.OrgDmn;
import com.melnelor.dasc.account.api.OrgRoleDmn;
import com.melnelor.dasc.account.api.OrgSvc;
import com.melnelor.dasc.account.api.OrgUserDmn;
import com.melnelor.dasc.account.api.RealmDmn;
import com.melnelor.dasc.account.api.RealmManagerDmn;
import com.melnelor.dasc.account.api.RealtimeStrategySvc;
import com.melnelor.dasc.account.api.UserDmn;
import com.melnelor.dasc.account.impl.UserVO;
import com.melnelor.dasc.account.impl.jpa.OrgUserEntity;
import com.melnelor.dasc.extended.impl.jpa.ExtendedInfoDTO;
import com.melnelor.dasc.util.BeanUtil;
import com.melnelor.dcc.security.api.account.OrgDTO;
import com.melnelor.dcc.security.api.account.OrgUser;
import com.melnelor.dcc.security.api.account.OrgUserDTO;
import com.melnelor.dcc.security.api.account.PwdChangeDTO;
import com.melnelor.dcc.security.api.account.SimpleUserDTO;
import com.melnelor.dcc.security.api.account.User;
import com.melnelor.dcc.security.api.account.UserDTO;
import com.melnelor.dcc.security.api.authorization.Realm;
import com.melnelor.dcc.security.api.authorization.RealmDTO;
import com.melnelor.dcc.security.api.authorization.RoleDTO;
import com.melnelor.dcc.security.auth.api.CurrentAction;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@Api(tags = "用户、机构、岗位、角色接口")
@Transactional
@RestController
public class AccountController extends BaseController {

    /**
     * Built from getClass() per instance, so a subclass would log under its own name; it is used
     * only for info messages in a few handlers.
     */
    Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Used for single-org lookups by guid, id, full name, short name, code, type and remark, for
     * the add and modify calls that orgPush relies on, and for the existence check that decides
     * between them.
     */
    @Autowired
    OrgDmn orgDmn;

    /**
     * Used for realm-scoped listings, child and chain queries, unit lookups by ids, adding an org
     * with a realm and parent, and hanging an org by guid.
     */
    @Autowired
    OrgSvc orgSvc;

    /**
     * Used for user lookups by guid, id and login name, lock and unlock, login-fail counts,
     * prepare data, and the convert2DTO calls that turn users into DTOs before they are returned.
     */
    @Autowired
    UserDmn userDmn;

    /**
     * Used to list memberships by org and user state, to move a membership's sort position, to
     * modify one, and to convert OrgUser objects into OrgUserDTO.
     */
    @Autowired
    OrgUserDmn orgUserDmn;
    /**
     * Handles most multi-step operations: realm and org deletes, membership changes, user
     * lifecycle transitions (hang, depart, retire, recover, transfer), password changes and secret
     * keys.
     */
    @Autowired
    AccountSvc accountSvc;
    /**
     * Supplies the realms a login name can manage, either with or without public roles, for
     * getUserRealms.
     */
    @Autowired
    RealmManagerDmn realmManagerDmn;
    @Autowired
    OrgRoleDmn orgRoleDmn;

    /**
     * Only addOrgOfRealm uses this collaborator.
     */
    @Autowired
    private AccountAction accountAction;

    /**
     * Only changePwdPrepareConfig reads from it, to return the password complexity settings.
     */
    @Autowired
    private RealtimeStrategySvc realtimeStrategySvc;

    /**
     * Used to list, page, prepare and look up realms by guid.
     */
    @Autowired
    RealmDmn realmDmn;

    @ApiOperation("获取所有的域的集合")
    @GetMapping("/realms/getAllRealms")
    public String getAllRealms() {
        // Copies every realm into RealmDTO in the order findAll returns. /realms/list differs only
        // in asking for a sort on sortNo.
        return success(BeanHelper.copyProperties(realmDmn.findAll(), RealmDTO.class));
    }

    @RequestMapping(value = "/realms/list", method = RequestMethod.GET)
    @ApiOperation("获取所有的域")
    public String listRealms() {
        // The sort key is given as the property name sortNo, so renaming that property on the
        // realm type would break this listing.
        return success(BeanHelper.copyProperties(realmDmn.findAll(PageUtil.getSort("sortNo")), RealmDTO.class));
    }

    @RequestMapping(value = "/realms/delete", method = RequestMethod.POST)
    @ApiOperation("批量删除的域")
    public String deleteRealms(@RequestBody List<String> realmGuids, CurrentAction currentAction) {
        // The guids are sent as one batch together with the current action, so the service knows
        // who deleted them; the response carries no data.
        accountSvc.deleteRealmByGuid(currentAction, realmGuids);
        return success();
    }

    @RequestMapping(value = "/realms/prepare", method = RequestMethod.GET)
    @ApiOperation("获取添加、修改域时的准备数据")
    public String prepareRealm() {
        return success(realmDmn.prepare());
    }

    @RequestMapping(value = "/realms/add", method = RequestMethod.POST)
    @ApiOperation("添加的域")
    public String addRealm(@RequestBody RealmDTO realmDTO, CurrentAction currentAction) {
        // Add and modify both call saveRealm with the same arguments, so whether a realm is
        // inserted or updated depends on the DTO's content, not on which URL was called.
        return success(accountSvc.saveRealm(currentAction, realmDTO));
    }

    @RequestMapping(value = "/realms/modify", method = RequestMethod.POST)
    @ApiOperation("修改域")
    public String modifyRealm(@RequestBody RealmDTO realmDTO, CurrentAction currentAction) {
        return success(accountSvc.saveRealm(currentAction, realmDTO));
    }

    @RequestMapping(value = "/realms/get", method = RequestMethod.GET)
    @ApiOperation("获取域")
    public String getRealm(@ApiParam("域的Guid") @RequestParam String guid) {
        // The realm is returned as getByGuid yields it, with no DTO copy.
        return success(realmDmn.getByGuid(guid));
    }

    @RequestMapping(value = "/realms/page", method = RequestMethod.GET)
    @ApiOperation(value = "分页查询域", response = RealmDTO.class)
    public String getRealmByPage(@ApiParam("页码，从1开始。") @RequestParam Integer pageIndex,
                                 @ApiParam("查询页面中记录条数") @RequestParam Integer pageSize) {
        // pageIndex and pageSize are forwarded as received; the parameter doc counts pages from 1.
        return success(realmDmn.pageAll(pageIndex, pageSize));
    }

    @ApiOperation("通过域的guid获取该域下的单位")
    @GetMapping("/realms/units/list")
    public String listUnitOfRealmByGuid(@ApiParam("域guid") @RequestParam String realmGuid) {
        return success(accountSvc.listUnitOfRealmByGuid(realmGuid));
    }

    /**
     * 可以按照机构guid查询所有岗位，按照用户状态查询所有的岗位，或者查询所有的岗位
     */

    @ApiOperation(value = "查询岗位，可以按照机构查询或者查询所有岗位")
    @RequestMapping(value = "/orgUsers/list", method = RequestMethod.GET)
    public String getStations(@ApiParam("可选项，如果传入该参数表示查询所有的岗位，如果传入了一个机构的guid那么就查询该机构下面的所有岗位。") @RequestParam(required = false) String orgGuid, @ApiParam("用户状态，可选项，如果传入该参数表示查询指定的用户状态（多个状态使用半角逗号','分隔），否则查询所有的用户状态") @RequestParam(required = false) String userStates) {
        // A blank orgGuid becomes null instead of a one-element list, and a blank userStates
        // becomes null instead of a list, so the lookup gets no filter on that side. A value such
        // as "1,3" goes through CollectionUtil.string2IntegerList with a comma as separator.
        List<OrgUser> orgUsers = orgUserDmn.listByOrgGuidsAndUserStates(StringUtil.isBlank(orgGuid) ? null : Arrays.asList(orgGuid), StringUtil.isBlank(userStates) ? null : CollectionUtil.string2IntegerList(userStates, ","));

        // Converted to OrgUserDTO before wrapping, so the response carries DTOs rather than the
        // OrgUser objects.
        List<OrgUserDTO> dtos = orgUserDmn.convertOrgUser2DTO(orgUsers);
        return super.success(dtos);
    }

    /**
     * 获取指定的机构用户对应的用户
     */

    @ApiOperation("获取指定的机构用户对应的用户")
    @RequestMapping(value = "/orgUsers/get", method = RequestMethod.GET)
    public String getUserOfOrgUser(@ApiParam("机构用户标识") @RequestParam String guid) {

        // The single OrgUser from getByGuid goes through the same convertOrgUser2DTO converter
        // used for lists.
        return super.success(orgUserDmn.convertOrgUser2DTO(orgUserDmn.getByGuid(guid)));
    }

    @ApiOperation(value = "获取机构用户添加的准备数据", response = Result.class)
    @RequestMapping(value = "/orgUsers/addPrepare", method = RequestMethod.GET)
    public String prepareAddOrgUsers(@ApiParam("机构编码") @RequestParam(name = "orgGuid") String orgGuid,
                                     @ApiParam(value = "页码，从1开始。", required = true) @RequestParam Integer pageIndex,
                                     @ApiParam(value = "页面大小", required = true) @RequestParam Integer pageSize,
                                     @ApiParam(value = "排序字段,数组方式传递", required = false) @RequestParam(required = false) Set<String> sortProperties,
                                     @ApiParam(value = "排序方向,默认不传的话是按ASC方式排序,传递DESC时按照DESC排序", required = false) @RequestParam(required = false) String direction,
                                     @ApiParam("查询内容") @RequestParam(required = false) String searchContent) {

        // Sort properties, direction and search text are forwarded as received. Per the parameter
        // doc, a missing direction means ascending, and that choice is made in the service, not
        // here.
        return super.success(accountSvc.pageUsersCanAddToOrg(pageIndex, pageSize, sortProperties, direction, orgGuid, searchContent));
    }

    /**
     * 为机构添加用户
     */
    @ApiOperation(value = "添加用户到机构中", response = Result.class)
    @RequestMapping(value = "/orgUsers/add", method = RequestMethod.POST)
    public String addOrgUsers(@ApiParam("orgGuid机构的guid") @RequestParam String orgGuid, @ApiParam("用户Guid的集和，js数组") @RequestBody List<String> userGuids, CurrentAction currentAction) {
        // This overload passes the current action. The /orgUsers/addUsersToOrg endpoint and the
        // addUser handler use the two-argument form without it.
        accountSvc.addUsersToOrg(orgGuid, userGuids, currentAction);
        return super.success();
    }

    /**
     * 修改用户在机构中的特有属性信息
     */
    @ApiOperation("修改用户在机构中的特有属性信息")
    @RequestMapping(value = "/orgUsers/modify", method = RequestMethod.POST)
    public String modifyOrgUser(@ApiParam("要修改的岗位对象序列化字符串，一般是修改岗位的岗位角色。") @RequestBody OrgUserEntity orgUser) {
        // Binds the body directly to the JPA type OrgUserEntity instead of a DTO and returns
        // whatever modify returns. /orgUsers/modifyOrgUser calls modify with an OrgUserDTO and
        // drops the result.
        return super.success(orgUserDmn.modify(orgUser));
    }

    /**
     * 获取修改用户在机构中的特有信息的准备数据
     */
    @ApiOperation("获取修改用户在机构中的特有信息时所需准备数据（指定域下的所有机构）")
    @RequestMapping(value = "/orgUsers/modifyPrepare", method = RequestMethod.GET)
    public String prepareModifyOrgUser(@ApiParam("域的guid") @RequestParam String realmGuid) {
        // Passes true to the two-argument success overload, as the other handlers that return
        // prepare or config metadata also do.
        return super.success(accountSvc.orgUserModifyPrepare(realmGuid), true);
    }

    @ApiOperation("上调用户在机构中的排序号")
    @RequestMapping(value = "/orgUsers/up", method = RequestMethod.POST)
    public String upOrgUserSort(@ApiParam("岗位的Guid") @RequestParam String guid) {

        // The new position is worked out by the domain object from the membership guid alone; this
        // handler returns no data.
        orgUserDmn.upStationSort(guid);
        return success();
    }

    @ApiOperation("下调用户在机构中的排序号")
    @RequestMapping(value = "/orgUsers/down", method = RequestMethod.POST)
    public String downOrgUserSort(@ApiParam("岗位的Guid") @RequestParam String guid) {
        orgUserDmn.downStationSort(guid);
        return success();
    }

    @ApiOperation("删除机构下的某个用户，可以支持批量删除")
    @RequestMapping(value = "/orgUsers/delete", method = RequestMethod.POST)
    public String deleteOrgUsers(@ApiParam("岗位对应的guid数组。") @RequestBody Collection<String> guids, CurrentAction currentAction) {
        // Deletes by membership guids in one batch with the current action.
        // /orgUsers/deleteUsersOfOrg removes memberships by org and user guids instead.
        accountSvc.deleteOrgUsers(guids, currentAction);
        return success();
    }

    @ApiOperation(value = "用户退休处理", response = Result.class)
    @RequestMapping(value = "/users/retire", method = RequestMethod.POST)
    public String retireUser(CurrentAction currentAction, @ApiParam("用户标识json数组") @RequestBody List<String> userGuids) {
        // Retires a batch with the current action. The /users/retireByGuid and
        // /users/retireByGuids endpoints call retireUser without an action.
        accountSvc.retireUser(currentAction, userGuids);

        return success();
    }

    /**
     * 获取人员在机构中承担的角色
     */
    @ApiOperation("获取人员在机构中承担的角色")
    @RequestMapping(value = "/orgUsers/listRolesByOrgUser", method = RequestMethod.GET)
    public String listRolesByOrgUser(@ApiParam("机构的Guid") @RequestParam String orgGuid,
                                     @ApiParam("用户的Guid") @RequestParam String userGuid) {
        return success(this.accountSvc.listStationRolesByOrgUser(orgGuid, userGuid));
    }

    /**
     * 为机构用户添加岗位角色
     */
    @ApiOperation("为机构用户添加岗位角色")
    @RequestMapping(value = "/orgUsers/addStationRole", method = RequestMethod.POST)
    public String addStationRole(@ApiParam("机构的Guid") @RequestParam String orgGuid,
                                 @ApiParam("用户的Guid") @RequestParam String userGuid,
                                 @ApiParam("角色Guid数组") @RequestBody List<String> roleGuids) {

        // The org and user guids come from query parameters and the role guids from the body.
        // Together the org and user pick the membership whose station roles change.
        this.accountSvc.addStationRole(orgGuid, userGuid, roleGuids);

        return success();
    }

    @ApiOperation("为机构用户删除岗位角色")
    @RequestMapping(value = "/orgUsers/deleteStationRole", method = RequestMethod.POST)
    public String deleteStationRole(@ApiParam("机构的Guid") @RequestParam String orgGuid,
                                    @ApiParam("用户的Guid") @RequestParam String userGuid,
                                    @ApiParam("角色Guid数组") @RequestBody List<String> roleGuids) {

        // Mirrors addStationRole, with the same split between query parameters and body.
        this.accountSvc.deleteStationRoles(orgGuid, userGuid, roleGuids);

        return success();
    }

    @ApiOperation("查询可以添加到机构用户的岗位角色")
    @RequestMapping(value = "/orgUsers/prepareStationRole", method = RequestMethod.GET)
    public String prepareStationRole(@ApiParam(value = "页码，从1开始。", required = true) @RequestParam Integer pageIndex,
                                     @ApiParam(value = "页面大小", required = true) @RequestParam Integer pageSize,
                                     @ApiParam("域的Guid，用户过滤当前域和公共域的角色") @RequestParam String realmGuid,
                                     @ApiParam("机构的Guid") @RequestParam String orgGuid,
                                     @ApiParam("用户的Guid") @RequestParam String userGuid,
                                     @ApiParam("搜索条件") @RequestParam(required = false) String searchContent) {
        // Builds the Pageable here with PageUtil.getPageRequest, as getOrgsByPage does, instead of
        // passing the raw index and size on. Pages count from 1 per the parameter doc, so any
        // conversion to another base happens inside PageUtil.
        Pageable pageable = PageUtil.getPageRequest(pageIndex, pageSize);

        return success(this.accountSvc.prepareStationRole(pageable, realmGuid, orgGuid, userGuid, searchContent));
    }

    /**
     * 根据机构查询所属人员
     */
    @ApiOperation(value = "根据机构查询所属人员")
    @RequestMapping(value = "/orgUsers/listUsers", method = RequestMethod.GET)
    public String getUserByOrgGuid(@ApiParam("机构标识") @RequestParam String orgGuid,
                                   @ApiParam("查询深度，0代表所有级别。eg.level=1代表查询当前部门下的用户信息。level=2代表查询当前部门和其子部门下的用户信息") @RequestParam int level,
                                   @ApiParam("eg. 指定返回guid和loginName可以传入retrieveProoperties=guid,loginName") @RequestParam(required = false) List<String> retrieveProoperties) {
        // The user state filter is fixed to the single value 1 and is not taken from the request.
        // The names loginPwd and signPwd are handed to BeanHelper.convertList together with true
        // while converting to UserDTO. retrieveProoperties then goes to the two-argument success
        // overload.
        return success(BeanHelper.convertList(accountSvc.listUserByOrgAndUserState(orgGuid, level, Collections.singletonList(1)), UserDTO.class, true, new String[]{"loginPwd", "signPwd"}), retrieveProoperties);
    }

    /**
     * 获取用户所在的机构
     */
    @ApiOperation("获取用户所在的机构,直接机构")
    @RequestMapping(value = "/orgUsers/listOrgs", method = RequestMethod.GET)
    public String getOrgsByUserGuid(@ApiParam("用户的Guid") @RequestParam(name = "userGuid") String userGuid) {
        // Lists the user's orgs through the service method that also carries the org
        // relationships.
        return success(accountSvc.listOrgsByUserGuidContainOrgRelationship(userGuid));
    }

    /**
     * 准备新建、修改机构所需的数据
     */
    @ApiOperation(value = "准备新建、修改机构所需的数据")
    @RequestMapping(value = "/realmOrgs/prepare", method = RequestMethod.GET)
    public String orgRealmsPrepare(@ApiParam(value = "非必须，如果为空代表获取所有的机构元数据，如果传入了一个OrgGuid，代表获取非对应的机构下面的其余Org") @RequestParam(required = false) String orgGuid, @ApiParam("域的Guid") @RequestParam String realmGuid, @ApiParam("要添加的单位类型") @RequestParam(required = false) Integer orgType, @ApiParam("要添加的父机构") @RequestParam(required = false) String parentGuid) {
        // The service takes realmGuid first, then orgGuid, orgType and parentGuid, which is not
        // the order of the request parameters. Keep this order if the prepare signature changes.
        logger.info("准备维护数据");
        // orgType and parentGuid may be null because they are optional; they are forwarded
        // unchanged.
        return super.success(orgSvc.prepare( realmGuid, orgGuid,orgType, parentGuid), true);
    }

    @ApiOperation("根据机构标识获取分管领导")
    @RequestMapping(value = "/orgs/{orgGuid}/charge-leader", method = RequestMethod.GET)
    public String getChargeLeader(@ApiParam("机构的Guid") @PathVariable(name = "orgGuid") String orgGuid) {
        return success(accountSvc.getChargeLeader(orgGuid));
    }

    @ApiOperation("根据用户标识获取分管机构列表")
    @RequestMapping(value = "/users/{userGuid}/charge-orgs", method = RequestMethod.GET)
    public String listChargeOrgs(@ApiParam("用户的Guid") @PathVariable(name = "userGuid") String userGuid) {
        return success(accountSvc.listChargeOrgs(userGuid));
    }

    @ApiOperation(value = "推送机构接口")
    @RequestMapping(value = "/orgs/push", method = RequestMethod.POST)
    public String orgPush(@ApiParam("接收机构的对象") @RequestBody List<OrgDTO> orgs, CurrentAction currentAction) {
        // A null or empty list does nothing and still returns success, and null entries inside the
        // list are skipped.
        if (CollectionUtil.isNotEmpty(orgs)) {
            for (OrgDTO org : orgs) {
                if (org == null) {
                    continue;
                }
                // 正常：已存在则更新，否则新增
                if (org.getState() == 1) {
                    // exists decides the branch. A known org goes to updateOrg with the current
                    // action. An unknown one goes to the one-argument /orgs/add handler, which
                    // takes no action. The Strings returned by these handler calls are discarded;
                    // only the final success() reaches the client.
                    if (orgDmn.exists(org)) {
                        updateOrg(org, currentAction);
                    } else {
                        addOrg(org);
                    }
                } else if (org.getState() == 2) {// 挂起
                    // State 2 reuses the batch hang handler with a one-element list, and state 3
                    // the batch delete handler. Any other state value matches no branch, so the
                    // entry is ignored without an error.
                    hangOrg(currentAction, Collections.singletonList(org.getGuid()));
                } else if (org.getState() ==3) {// 删除
                    deleteOrg(Arrays.asList(org.getGuid()), currentAction);
                }
            }
        }
        return success();
    }

    @ApiOperation("机构挂起")
    @RequestMapping(value = "/orgs/hang", method = RequestMethod.POST)
    public String hangOrg(CurrentAction currentAction, @ApiParam("被挂起机构的Guid") @RequestBody List<String> guids) {
        // Hangs a batch of orgs with the current action. The by-id and by-guid hang endpoints
        // further down take single orgs and no action.
        accountSvc.hangOrg(currentAction, guids);
        return success();
    }

    @ApiOperation("机构恢复")
    @RequestMapping(value = "/orgs/recover", method = RequestMethod.POST)
    public String orgRecover(@ApiParam("被挂起机构的Guid") @RequestBody List<String> guids, CurrentAction currentAction) {
        // Recovers a batch of orgs by guid with the current action.
        accountSvc.recoverOrg(guids, currentAction);
        return success();
    }

    @ApiOperation("添加新的机构")
    @RequestMapping(value = "/orgs/add", method = RequestMethod.POST)
    public String addOrg(@ApiParam("新增的Org对象序列化字符串") @RequestBody OrgDTO orgDTO) {

        // Unlike modify, no current action is passed. orgPush depends on this one-argument
        // overload for orgs it has not seen yet.
        return super.success(orgDmn.add(orgDTO));
    }

    @ApiOperation("更新机构信息")
    @RequestMapping(value = "/orgs/modify", method = RequestMethod.POST)
    public String updateOrg(@ApiParam("要修改Org对象序列化字符串") @RequestBody OrgDTO orgDTO, CurrentAction currentAction) {
        // Returns the value modify produces. orgPush also calls this handler for orgs that already
        // exist.
        return super.success(orgDmn.modify(orgDTO, currentAction));
    }

    @ApiOperation("撤销机构")
    @RequestMapping(value = "/orgs/delete", method = RequestMethod.POST)
    public String deleteOrg(@ApiParam("org的id或者Guid，除Dap使用dubbo之外，其餘的都使用guid方式调用") @RequestBody List<String> guids, CurrentAction currentAction) {
        // Deletes a batch of orgs with the current action. orgPush sends its state 3 entries here
        // one at a time.
        accountSvc.deleteOrg(guids, currentAction);
        return success();
    }

    @ApiOperation("上调机构的排序号")
    @PostMapping("/orgs/changeSortUp")
    public String changeOrgSortUp(@ApiParam("被上调机构的Guid") @RequestParam String orgGuid, CurrentAction currentAction) {
        // Moves the org's sort position up; the service works out the new position, and nothing is
        // returned.
        accountSvc.changeOrgSortUp(orgGuid, currentAction);
        return success();
    }

    @ApiOperation("下调机构的排序号")
    @PostMapping("/orgs/changeSortDown")
    public String changeOrgSortDown(@ApiParam("被下调机构的Guid") @RequestParam String orgGuid, CurrentAction currentAction) {
        accountSvc.changeOrgSortDown(orgGuid, currentAction);
        return success();
    }

    /*=========================域和机构===========================*/

    @RequestMapping(value = "/realmOrgs/addOrgOfRealm", method = RequestMethod.POST)
    @ApiOperation(value = "添加Org到域中", response = RealmDTO.class)
    public String addOrgOfRealm(@ApiParam("域的guid") @RequestParam String realmGuid, @ApiParam("机构DTO") @RequestBody OrgDTO org, CurrentAction currentAction) {

        // Passes null as the second addOrg argument. The realm comes from the query and the org
        // from the body.
        return success(accountAction.addOrg(realmGuid, null, org, currentAction));
    }

    @RequestMapping(value = "/realmOrgs/listOrgs", method = RequestMethod.GET)
    @ApiOperation(value = "查询域中的机构", response = OrgDTO.class)
    public String getOrgsOfRealm(@ApiParam("域的guid") @RequestParam String realmGuid, @ApiParam("机构类型，默认为0即查询全部机构") @RequestParam(required = false) Integer orgType, @ApiParam("机构的状态") @RequestParam(required = false) Integer orgState) {
        // A missing orgType becomes 0, which the parameter doc treats as every org type.
        orgType = orgType == null ? 0 : orgType;
        List<OrgDTO> orgs;
        // With no state, the five-argument listOrgsOfRealm is used. With a state such as
        // orgState=1, the six-argument overload gets it as the extra last argument. Both calls
        // pass null and 0 in the second and third positions and true in the fifth.
        if (orgState == null) {
            orgs = BeanHelper.copyProperties(orgSvc.listOrgsOfRealm(realmGuid, null, 0, orgType, true), OrgDTO.class);
        } else {
            orgs = BeanHelper.copyProperties(orgSvc.listOrgsOfRealm(realmGuid, null, 0, orgType, true, orgState), OrgDTO.class);
        }
        return success(orgs);
    }

    @RequestMapping(value = "/realmOrgs/listOrgChildren", method = RequestMethod.GET)
    @ApiOperation(value = "通过Parent查询域相关的下级机构。这里面没有传入域的Guid，因为我们可以在后端获取机构对于的域", response = RealmDTO.class)
    public String listOrgChildren(@ApiParam("父级机构Guid") @RequestParam String parentGuid, @ApiParam("查询级别，默认为全部0") @RequestParam(required = false) Integer childLevel, @ApiParam("查询Org的类型，默认为全部类型") @RequestParam(required = false) Integer orgType, @ApiParam("是否包含本身，默认不包含") @RequestParam(required = false) Boolean containSelf) {
        // childLevel, orgType and containSelf are optional and forwarded as null when absent. This
        // handler fills in no defaults, so the defaults the parameter docs describe come from
        // orgSvc.
        return success(BeanHelper.copyProperties(orgSvc.listOrgChildrenOfRealms(parentGuid, childLevel, orgType, containSelf), OrgDTO.class));
    }

    /*=========================机构===========================*/

    @ApiOperation("获取Org")
    @RequestMapping(value = "/orgs/get", method = RequestMethod.GET)
    public String getOrg(@ApiParam("org的Guid") @RequestParam String guid) {
        logger.info("获取部门信息[guids={}]", guid);

        // The org is copied into OrgDTO; the getOrg overload with an Integer id does the same for
        // a lookup by id.
        return success(BeanHelper.copyProperties(orgDmn.getByGuid(guid), OrgDTO.class));
    }

    @ApiOperation("获取所有部门")
    @RequestMapping(value = "/orgs/list", method = RequestMethod.GET)
    public String listAllOrg(@ApiParam("数组类型，指定返回的属性，如果为null则不过滤；如果传递空集合则不返回数据；其余情况，不管是哪一级别的属性想要返回则必须要在这个集合中声明。eg. 指定返回guid和orgName可以传入retrieveProoperties=guid,orgName") @RequestParam(required = false) List<String> retrieveProoperties) {
        // Non-revoked orgs go to the two-argument success together with the requested property
        // names. The parameter doc describes null as no filtering and an empty list as no data.
        return success(orgDmn.listNotRevoke(), retrieveProoperties);
    }

    @ApiOperation("获取所有一级机构")
    @RequestMapping(value = "/orgs/getRoot", method = RequestMethod.GET)
    public String getRootOrgs(@ApiParam("数组类型，指定返回的属性，如果为null则不过滤；如果传递空集合则不返回数据；其余情况，不管是哪一级别的属性想要返回则必须要在这个集合中声明。eg. 指定返回guid和orgName可以传入retrieveProoperties=guid,orgName") @RequestParam(required = false) List<String> retrieveProoperties) {

        // Root orgs are returned with the same property-name handling as listAllOrg.
        return success(orgDmn.getRootOrgs(), retrieveProoperties);
    }

    @ApiOperation("查询当前机构下的岗位角色")
    @RequestMapping(value = "/orgs/listStationRoles", method = RequestMethod.GET)
    public String getRolesByOrg(@ApiParam("机构的唯一标识") @RequestParam String orgGuid) {
        // Roles are copied into RoleDTO before they are returned.
        return success(BeanHelper.copyProperties(accountSvc.listRolesByOrg(orgGuid), RoleDTO.class));
    }

    @ApiOperation("查询可以被添加到当前机构的角色")
    @RequestMapping(value = "/orgs/prepareRoles", method = RequestMethod.GET)
    public String prepareRolesCanAddToOrg(@ApiParam("页码") @RequestParam Integer pageIndex, @ApiParam("页面大小") @RequestParam Integer pageSize, @ApiParam("搜索内容") @RequestParam(required = false) String searchContent, @ApiParam("机构的唯一标识") @RequestParam String orgGuid) {

        // The project's BeanUtil.convertPage maps the page content to RoleDTO, while the user and
        // org page endpoints use PageUtil.convertPage.
        return success(BeanUtil.convertPage(accountSvc.prepareRolesCanAddToOrg(pageIndex, pageSize, searchContent, orgGuid), RoleDTO.class));
    }

    @ApiOperation("查询可以被添加到当前机构的角色")
    @RequestMapping(value = "/orgs/addStationRoles", method = RequestMethod.POST)
    public String addStationRolesToOrg(@ApiParam("机构的唯一标识") @RequestParam String orgGuid, @ApiParam("被设置到机构的岗位角色集合") @RequestBody List<String> roleGuids) {

        // Role guids come from the body; nothing is returned.
        accountSvc.addStationRolesToOrg(orgGuid, roleGuids);
        return success();
    }

    @ApiOperation("查询可以被添加到当前机构的角色")
    @RequestMapping(value = "/orgs/deleteStationRoles", method = RequestMethod.POST)
    public String deleteStationRolesFromOrg(@ApiParam("机构的唯一标识") @RequestParam String orgGuid, @ApiParam("被设置到机构的岗位角色集合") @RequestBody List<String> roleGuids) {
        accountSvc.deleteStationRolesFromOrg(orgGuid, roleGuids);
        return success();
    }

    @ApiOperation("上调角色再某个机构中的排序")
    @RequestMapping(value = "/orgs/changeStationRoleSortUp", method = RequestMethod.POST)
    public String chanegOrgRoleSortNoUp(@ApiParam("机构对象的Guid") @RequestParam String orgGuid, @ApiParam("角色对象的Guid") @RequestParam String roleGuid) {
        // Takes both guids because a role's sort position is held per org.
        accountSvc.chanegOrgRoleSortNoUp(orgGuid, roleGuid);
        return success();
    }

    @ApiOperation("上调角色再某个机构中的排序")
    @RequestMapping(value = "/orgs/chanegOrgRoleSortNoDown", method = RequestMethod.POST)
    public String chanegOrgRoleSortNoDown(@ApiParam("机构对象的Guid") @RequestParam String orgGuid, @ApiParam("角色对象的Guid") @RequestParam String roleGuid) {
        // Same as the up move, but in the other direction; the path keeps the
        // chanegOrgRoleSortNoDown spelling.
        accountSvc.chanegOrgRoleSortNoDown(orgGuid, roleGuid);
        return success();
    }

    @ApiOperation("获取用户的组织单位；注意：将在3.6.0正式版本中替换为/orgs/units/byUserGuid")
    @RequestMapping(value = "/orgs/unit/{userId}", method = RequestMethod.GET)
    @Deprecated
    public String getUserUnit(@ApiParam("userId是用户的Guid") @PathVariable String userId) {
        // Deprecated path. It calls getUserUnit with the same guid as /orgs/units/byUserGuid, so
        // both return the same result.
        return success(accountSvc.getUserUnit(userId));
    }

    @ApiOperation("获取用户的所属单位")
    @GetMapping("/orgs/units/byUserGuid")
    public String getUserUnitByUserGuid(@ApiParam("用户标识") @RequestParam String userGuid) {
        return success(accountSvc.getUserUnit(userGuid));
    }

    @ApiOperation("通过parentGuid获取它的下级,可递归获取，不按域查询")
    @RequestMapping(value = "/orgs/listChildren", method = RequestMethod.GET)
    public String getOrgsOfOrg(@ApiParam("org的Guid,其餘的都使用guid方式调用，非必须，如果没有传入该参数代表获取根目录下的children。") @RequestParam(required = false) String orgGuid,
                               @ApiParam("childrenLevel=1只查询下一级 ，childrenLevel=2 查询下2级,childrenLevel=0查询所有下级")
                               @RequestParam int childrenLevel,
                               @ApiParam("是否包含自己") @RequestParam boolean containSelf,
                               @ApiParam("eg. 指定返回guid和orgName可以传入retrieveProoperties=guid,orgName") @RequestParam(required = false) List<String> retrieveProoperties
    ) {
        // orgType is fixed to 0 here. /orgs/listOrgChildren, which takes a numeric parent id, lets
        // the caller choose it. A missing orgGuid is forwarded as null, which the parameter doc
        // ties to the root level.
        return success(BeanHelper.copyProperties(orgSvc.listChildren(orgGuid, childrenLevel, 0, containSelf), OrgDTO.class), retrieveProoperties);
    }

    @ApiOperation("用户元数据准备")
    @RequestMapping(value = "/users/prepare", method = RequestMethod.GET)
    public String userPrepare() {
        logger.info("准备用户维护数据");
        // The prepare data is returned with the one-argument success, unlike the org prepare
        // endpoint.
        return super.success(userDmn.prepare());
    }

    @RequestMapping(value = "/userSync", method = RequestMethod.GET)
    public String userSyncGet() {
        // Returns the raw findAll result with no DTO conversion, so the response shape follows the
        // domain type.
        return success(userDmn.findAll());
    }

    @RequestMapping(value = "/userSync", method = RequestMethod.POST)
    public String userSyncAdd(@RequestBody Map<String, String> map) {
        // The flat string map is turned into a UserVO and then handled exactly like /users/add,
        // including the optional org assignment. The String returned by addUser is the value
        // wrapped here.
        UserVO user = BeanUtil.Map2Entity(map, UserVO.class);
        return success(addUser(user));
    }

    @RequestMapping(value = "/userSync", method = RequestMethod.PUT)
    public String userSyncModify(@RequestBody Map<String, String> map, CurrentAction currentAction) {
        // Handled exactly like /users/modify, so a non-blank orgGuid in the map replaces the
        // user's org memberships.
        UserVO user = BeanUtil.Map2Entity(map, UserVO.class);
        updateUser(user, currentAction);
        return success();
    }

    @RequestMapping(value = "/userSync/{identity}", method = RequestMethod.DELETE)
    public String userSyncDelete(@PathVariable String identity, CurrentAction currentAction) {

        // For sync, a delete is a departure. The identity is wrapped in a one-element list, and
        // the departUser handler's response String is returned as it is.
        return departUser(currentAction,Collections.singletonList(identity));
    }

    @RequestMapping(value = "/users/push", method = RequestMethod.POST)
    @ApiOperation("接收推送过来的用户数据")
    public String pushUserData(@ApiParam("用户的添加对象序列化字符串") @RequestBody List<UserVO> vos, CurrentAction currentAction) {
        // A null or empty list is a no-op that still returns success, and null entries are
        // skipped.
        if (CollectionUtil.isNotEmpty(vos)) {
            for (UserVO vo : vos) {
                if (vo == null) {
                    continue;
                }
                // Each state code calls the matching handler of this class: 1 inserts or updates
                // depending on userDmn.exists, 2 hangs, 3 departs, 4 retires and 5 transfers out.
                // Every branch passes the current action except the insert through addUser. Any
                // other state value is ignored, and the handler results are discarded.
                if (vo.getState() == 1) {
                    if (userDmn.exists(vo)) {
                        updateUser(vo, currentAction);
                    } else {
                        addUser(vo);
                    }
                } else if (vo.getState() == 2) {
                    hangUser(currentAction, Collections.singletonList(vo.getGuid()));
                } else if (vo.getState() == 3) {
                    departUser(currentAction,Collections.singletonList(vo.getGuid()));
                } else if (vo.getState() == 4) {
                    retireUser(currentAction, Collections.singletonList(vo.getGuid()));
                } else if (vo.getState() == 5) {
                    // This transferOutUser is the overload that takes the current action, not the
                    // one behind /users/transferOutUser.
                    transferOutUser(currentAction, vo.getGuid());
                }
            }
        }
        return success();
    }

    @ApiOperation("用户添加")
    @RequestMapping(value = "/users/add", method = RequestMethod.POST)
    public String addUser(@ApiParam("用户的添加对象序列化字符串") @RequestBody UserVO vo) {
        // The user must be created first, because the guid linked to the org is read from the
        // returned user.
        User user = accountSvc.addUser(vo);
        // Org assignment is optional. With a blank or missing orgGuid the user is created with no
        // membership, and the two-argument addUsersToOrg, which takes no action, is used
        // otherwise.
        if (vo != null && StringUtils.isNotBlank(vo.getOrgGuid())) {
            accountSvc.addUsersToOrg(vo.getOrgGuid(), Arrays.asList(user.getGuid()));
        }
        return success(user);
    }

    @ApiOperation(value = "用户修改", response = Result.class)
    @RequestMapping(value = "/users/modify", method = RequestMethod.POST)
    public String updateUser(@ApiParam("用户的修改对象序列化字符串") @RequestBody UserVO user, CurrentAction currentAction) {
        // A non-blank orgGuid replaces memberships. All of the user's orgs are removed first and
        // then the given one is added, so doing it the other way round would also remove the new
        // link. Without an orgGuid, existing memberships stay as they are.
        if (user != null && StringUtils.isNotBlank(user.getOrgGuid())) {
            accountSvc.deleteUserFromOrgs(user.getGuid());
            accountSvc.addUsersToOrg(user.getOrgGuid(), Arrays.asList(user.getGuid()));
        }
        // modifyUser runs after any membership change, and its result is what the response
        // carries.
        return success(accountSvc.modifyUser(user, currentAction));
    }

    @ApiOperation(value = "注册审核通过", response = Result.class)
    @RequestMapping(value = "/users/registrations/approve", method = RequestMethod.POST)
    public String approveUserRegistration(@ApiParam("用户传输对象") @RequestBody UserDTO user, CurrentAction currentAction) {
        // Approve and reject call the same auditRegistration; only the final boolean differs, true
        // here and false on the reject endpoint.
        accountSvc.auditRegistration(user, currentAction, true);
        return success();
    }

    @ApiOperation(value = "注册审核不通过", response = Result.class)
    @RequestMapping(value = "/users/registrations/reject", method = RequestMethod.POST)
    public String rejectUserRegistration(@ApiParam("用户传输对象") @RequestBody UserDTO user, CurrentAction currentAction) {
        accountSvc.auditRegistration(user, currentAction, false);
        return success();
    }

    @ApiOperation(value = "用户删除，离职处理", response = Result.class)
    @RequestMapping(value = "/users/depart", method = RequestMethod.POST)
    public String departUser(CurrentAction currentAction, @ApiParam("用户标识json数组") @RequestBody List<String> userGuids) {
        // Departs a batch with the current action. pushUserData and userSyncDelete also end up
        // here.
        accountSvc.departUser(currentAction, userGuids);

        return success();
    }

    @RequestMapping(value = "/users/hang", method = RequestMethod.POST)
    @ApiOperation("用户批量挂起")
    public String hangUser(CurrentAction currentAction, @ApiParam("用户标识json数组") @RequestBody List<String> userGuids) {

        // Hangs a batch with the current action. The /users/hangByGuids overload with the same
        // name takes no action.
        accountSvc.hangUser(currentAction, userGuids);

        return success();
    }

    @ApiOperation(value = "离职用户恢复", response = Result.class)
    @RequestMapping(value = "/users/departed/recover", method = RequestMethod.POST)
    public String recoverDepartedUser(CurrentAction currentAction, @ApiParam("用户标识json数组") @RequestBody List<String> userGuids) {
        // The three recover endpoints (departed, hanged, retired) make this same call, so the
        // user's earlier state does not pick a different code path here.
        accountSvc.recoverUser(currentAction, userGuids);
        return success();
    }

    @ApiOperation(value = "挂起用户恢复", response = Result.class)
    @RequestMapping(value = "/users/hanged/recover", method = RequestMethod.POST)
    public String recoverHangedUser(CurrentAction currentAction, @ApiParam("用户标识json数组") @RequestBody List<String> userGuids) {
        accountSvc.recoverUser(currentAction, userGuids);
        return success();
    }

    @ApiOperation(value = "退休用户恢复", response = Result.class)
    @RequestMapping(value = "/users/retired/recover", method = RequestMethod.POST)
    public String recoverRetiredUser(CurrentAction currentAction, @ApiParam("用户标识json数组") @RequestBody List<String> userGuids) {
        accountSvc.recoverUser(currentAction, userGuids);
        return success();
    }


    @ApiOperation("查询用户信息；注意：将在3.6.0正式版中废弃，请改用/users/detail/byIdentity")
    @RequestMapping(value = "/users/get", method = RequestMethod.GET)
    @Deprecated
    public String getDetailUserByGuid(@ApiParam("用户标识（Id或者guid）") @RequestParam String guid) {
        // Deprecated alias; it makes the same getByGuid call as /users/detail/byIdentity.
        return success(userDmn.getByGuid(guid));
    }

    /**
     * 用来查询用户信息
     */

    @ApiOperation("查询用户信息")
    @RequestMapping(value = "/users/detail/byIdentity", method = RequestMethod.GET)
    public String getDetailUser(@ApiParam("用户标识（Id或者guid）") @RequestParam String guid) {
        return success(userDmn.getByGuid(guid));
    }

    @ApiOperation("获取用户详细信息")
    @RequestMapping(value = "/users/getDetail", method = RequestMethod.GET)
    public String getExtendedUser(@ApiParam("用户guid") @RequestParam String guid, @ApiParam("需要返回的字段，如指定返回guid和userName可以传入retrieveProperties=guid,userName") @RequestParam(required = false) List<String> retrieveProperties) {

        // The detail object goes to the two-argument success with the requested property names.
        return success(accountSvc.getUserDetail(guid), retrieveProperties);
    }

    @ApiOperation("获取所有指定属性的用户信息列表")
    @RequestMapping(value = "/users/list", method = RequestMethod.GET)
    public String getAllUsers(@ApiParam("返回结果中需要包含的属性列表，如果为null则包括所有属性，如果传递空列表则不返回数据") @RequestParam(required = false) List<String> retrieveProoperties) {
        // All users go to the two-argument success with the requested property names;
        // /users/getAllUsers returns the same call without them.
        return success(userDmn.getAllUsers(), retrieveProoperties);
    }

    @ApiOperation("修改密码准备对象")
    @RequestMapping(value = "/users/preparePwd", method = RequestMethod.GET)
    public String changePwdPrepare(@ApiParam("用户的Guid") @RequestParam String userGuid) {
        // Only builds a DTO carrying the given guid. No user is looked up, so an unknown guid
        // still gets a success response.
        PwdChangeDTO pwd = new PwdChangeDTO();
        pwd.setUserGuid(userGuid);
        return success(pwd);
    }

    @ApiOperation("修改密码准备安全策略值")
    @RequestMapping(value = "/users/prepareConfig", method = RequestMethod.GET)
    public String changePwdPrepareConfig() {
        // The complexity settings are wrapped with true, like the other metadata responses.
        return success(realtimeStrategySvc.getPasswordComplexityCheck(), true);
    }

    @ApiOperation("管理员修改密码")
    @RequestMapping(value = "/users/changePwd", method = RequestMethod.POST)
    public String changePwdByAdmin(@ApiParam("密码修改传输对象") @RequestBody PwdChangeDTO pwdChangeDTO, @ApiIgnore CurrentAction currentAction) throws Exception {

        // Passes true where the self-service /u/changePwd passes false to the same service method,
        // and here the target user is the guid in the body.
        accountSvc.decryptPwdAndChangePwd(pwdChangeDTO, true, currentAction);
        return success();
    }

    @ApiOperation("搜索域中的用户")
    @RequestMapping(value = "/users/searchByRealm", method = {RequestMethod.GET, RequestMethod.POST})
    public String listSearchUsers(@ApiParam("域guid") @RequestParam String realmGuid, @ApiParam("用户状态") @RequestParam(required = false) Integer state, @ApiParam("用户锁定状态") @RequestParam(required = false) Integer isLocked, @ApiParam("模糊搜索条件，可以有多个条件，每个条件以空格分隔") @RequestParam(required = false) String condition, @ApiParam("当前行为，自动装配参数，无需传递") CurrentAction currentAction) {

        // realmGuid is required and wrapped in a one-element list, and null is forwarded for the
        // service's last parameter. Users are copied into UserDTO without paging.
        return success(BeanHelper.copyProperties(accountSvc.listSearchUsers(currentAction, state, isLocked, condition, Arrays.asList(realmGuid), null), UserDTO.class));
    }

    @ApiOperation("分页搜索用户")
    @RequestMapping(value = "/users/searchByState", method = {RequestMethod.GET, RequestMethod.POST})
    public String pageSearchUser(@ApiParam("用户状态") @RequestParam(required = false) Integer state, @ApiParam("页编号，从1开始") @RequestParam int pageIndex, @ApiParam("页大小") @RequestParam int pageSize, @ApiParam("用户锁定状态") @RequestParam(required = false) Integer isLocked, @ApiParam("搜索条件，每个条件以空格分开。") @RequestParam(required = false) String condition, @ApiParam("被查询的域，必须指定否则没法搜索") @RequestParam String realmGuid, CurrentAction currentAction) {
        // This and /users/simples/pageByCondition make the identical call and convert the page
        // content to SimpleUserDTO.
        return success(PageUtil.convertPage(accountSvc.pageSearchUsers(currentAction, pageIndex, pageSize, state, isLocked, condition, Arrays.asList(realmGuid), null), SimpleUserDTO.class));
    }

    @ApiOperation("分页搜索用户")
    @RequestMapping(value = "/users/simples/pageByCondition", method = {RequestMethod.GET, RequestMethod.POST})
    public String pageSimpleUsersByCondition(@ApiParam("用户状态") @RequestParam(required = false) Integer state, @ApiParam("页编号，从1开始") @RequestParam int pageIndex, @ApiParam("页大小") @RequestParam int pageSize, @ApiParam("用户锁定状态") @RequestParam(required = false) Integer isLocked, @ApiParam("搜索条件，每个条件以空格分开。") @RequestParam(required = false) String condition, @ApiParam("被查询的域，必须指定否则没法搜索") @RequestParam String realmGuid, CurrentAction currentAction) {
        return success(PageUtil.convertPage(accountSvc.pageSearchUsers(currentAction, pageIndex, pageSize, state, isLocked, condition, Arrays.asList(realmGuid), null), SimpleUserDTO.class));
    }

    @ApiOperation("分页搜索用户")
    @GetMapping("/users/normals/pageSimples")
    public String pageSimpleNormalUsers(@ApiParam("页编号，从1开始") @RequestParam int pageIndex, @ApiParam("每页行数") @RequestParam int pageSize, @ApiParam("域标识，如果为空则查询所有域") @RequestParam(required = false) String realmGuid, @ApiParam("搜索条件，对用姓名、登录名、手机号、备注进行模糊搜索，每个条件以空格分开") @RequestParam(required = false) String conditions, CurrentAction currentAction) {
        // The state is fixed to 1 and the lock filter to null, so only the paging, the conditions
        // and the optional realm vary. CollectionUtil.toList gets realmGuid even when it is
        // absent.
        return success(PageUtil.convertPage(accountSvc.pageSearchUsers(currentAction, pageIndex, pageSize, 1, null, conditions, CollectionUtil.toList(realmGuid), null), SimpleUserDTO.class));
    }

    @ApiOperation("管理员解锁用户")
    @RequestMapping(value = "/users/unlock", method = RequestMethod.POST)
    public String unlockUser(@RequestParam String userGuid) {
        // Unlocks by guid; lockUser further down locks by login name.
        userDmn.unlockUser(userGuid);
        return success();
    }

    @RequestMapping(value = "/users/transferOut", method = RequestMethod.POST)
    @ApiOperation("调离，把人从域中删除，同时删除所有与被调离人员相关的orgUser信息    ·")
    public String transferOutUser(CurrentAction currentAction, @ApiParam("被调离人员的guid") @RequestParam String userGuid) {
        // This overload records the current action. pushUserData uses it for state 5, while
        // /users/transferOutUser uses the overload without one.
        accountSvc.transferOutUser(currentAction, userGuid);
        return success();
    }

    @RequestMapping(value = "/users/transferIn", method = RequestMethod.POST)
    @ApiOperation("调入")
    public String transferInUser(CurrentAction currentAction, @ApiParam("被调入人员的guid") @RequestParam String userGuid, @ApiParam("新的域Guid") @RequestParam String realmGuid, @ApiParam("新域下面的某个机构，可选") @RequestBody(required = false) List<String> orgGuids) {
        // orgGuids is an optional body and forwarded as null when missing, so a transfer can
        // target a realm without naming orgs.
        accountSvc.transferInUser(currentAction, userGuid, realmGuid, orgGuids);
        return success();
    }

    @RequestMapping("/users/listUsersWithoutRealm")
    @ApiOperation("分页查询游离状态的用户")
    public String pageUsersWithoutRealm(@ApiParam("页编号，从1开始") @RequestParam Integer pageIndex, @ApiParam("页大小") @RequestParam Integer pageSize, @ApiParam("搜索条件，每个条件以空格分开。") @RequestParam(required = false) String condition) {
        // The literal 2 is a fixed argument of pageUsersWithoutRealm and not taken from the
        // request.
        return success(PageUtil.convertPage(userDmn.pageUsersWithoutRealm(pageIndex, pageSize, 2, condition), SimpleUserDTO.class));
    }

    @RequestMapping(value = "/users/prepareSearchBar", method = RequestMethod.GET)
    public String prepareUserSearchBar() {
        // The search bar metadata is wrapped with true, as for orgs.
        return success(userDmn.prepareSearchBar(), true);
    }

    @RequestMapping(value = "/users/getUsersWithoutSendingAuthCode", method = RequestMethod.GET)
    @ApiOperation("获取登陆时不发送验证码的人")
    public String getUsersWithSendingAuthCode() {
        return success(accountSvc.listUsersWhitOutSendingAuthCode());
    }

    @RequestMapping(value = "/users/prepareWithOutSendingAuthCode", method = RequestMethod.GET)
    @ApiOperation("获取可以被设置登陆不发送验证码的人")
    public String prepareUsersWithOutSendingAuthCode(@ApiParam("页码") @RequestParam Integer pageIndex, @ApiParam("页面大小") @RequestParam Integer pageSize, @ApiParam("搜索内容") @RequestParam(required = false) String searchContent, @ApiParam("域的Guid") @RequestParam String realmGuid) {

        // Paging and search go to the service as received; the realm is required.
        return success(accountSvc.prepareUsersWithOutSendingAuthCode(pageIndex, pageSize, searchContent, realmGuid));
    }

    @ApiOperation("设置用户登陆不发送验证码")
    @RequestMapping(value = "/users/disableAuthCode", method = RequestMethod.POST)
    public String disableAuthCode(@ApiParam("用户Guid") @RequestBody List<String> userGuids) {
        // Applies to every guid in the body; enableAuthCode below reverses it with the same input
        // shape.
        accountSvc.disableAuthCode(userGuids);
        return success();
    }

    @ApiOperation("设置用户登陆需要送验证码")
    @RequestMapping(value = "/users/enableAuthCode", method = RequestMethod.POST)
    public String enableAuthCode(@ApiParam("用户Guid") @RequestBody List<String> userGuids) {
        accountSvc.enableAuthCode(userGuids);
        return success();
    }

    @ApiOperation("查看用户的秘钥")
    @RequestMapping(value = "/users/listUserSecretKeys", method = RequestMethod.GET)
    public String listUserSecretKeys(@ApiParam("用户的Guid") @RequestParam String userGuid) {
        // The admin view of a user's keys, chosen by the userGuid parameter. The u/secretKeys
        // endpoint shows only the caller's keys.
        return success(accountSvc.listUserSecretKeys(userGuid));
    }

    @ApiOperation("添加/修改秘钥元数据准备")
    @RequestMapping(value = "/users/prepareAddSecretKeys", method = RequestMethod.GET)
    public String prepareAddSecretKeys() {

        return super.success(accountSvc.prepareSecretKeys());
    }

    @ApiOperation("添加用户的秘钥")
    @RequestMapping(value = "/users/addUserSecretKeys", method = RequestMethod.POST)
    public String addUserSecretKeys(@ApiParam("用户的Guid") @RequestParam String userGuid, @ApiParam("被添加的秘钥") @RequestBody ExtendedInfoDTO extendedInfoDTO) {
        // The owner is chosen by the userGuid query parameter, whereas u/addUserSecretKeys uses
        // the caller's own guid.
        accountSvc.addUserSecretKeys(userGuid, extendedInfoDTO);
        return success();
    }

    @ApiOperation("修改获取秘钥信息")
    @RequestMapping(value = "/users/modifyUserSecretKeys/get", method = RequestMethod.GET)
    public String getUserSecretKey(@ApiParam("用户的guid") @RequestParam String secretKeyGuid) {
        // Looked up by the key's own guid, not by a user.
        return success(accountSvc.getUserSecretKey(secretKeyGuid));
    }

    @ApiOperation("修改用户的秘钥")
    @RequestMapping(value = "/users/modifyUserSecretKeys", method = RequestMethod.POST)
    public String modifyUserSecretKeys(@ApiParam("用户的Guid") @RequestParam String userGuid, @ApiParam("用户密钥对象") @RequestBody ExtendedInfoDTO extendedInfoDTO) {
        accountSvc.modifyUserSecretKeys(userGuid, extendedInfoDTO);
        return success();
    }

    @ApiOperation("删除用户的秘钥")
    @RequestMapping(value = "/users/deleteUserSecretKeys", method = RequestMethod.POST)
    public String deleteUserSecretKeys(@ApiParam("被删除密钥的Guid") @RequestBody Collection<String> secretKeyGuids) {
        // Deletes by key guids only, with no user check in this handler.
        accountSvc.deleteUserSecretKeys(secretKeyGuids);
        return success();
    }

    @ApiOperation("普通用户修改密码")
    @RequestMapping(value = "/u/changePwd", method = RequestMethod.POST)
    public String changePwd(@ApiIgnore CurrentAction currentAction, @ApiParam("密码修改传输对象") @RequestBody PwdChangeDTO pwdChangeDTO) throws Exception {
        // The target user comes from the caller's login name, and its guid overwrites any userGuid
        // in the body, so this endpoint changes only the caller's own password.
        User user = userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName());
        pwdChangeDTO.setUserGuid(user.getGuid());
        accountSvc.decryptPwdAndChangePwd(pwdChangeDTO, false, currentAction);
        return success();
    }

    @ApiOperation(value = "用户修改个人信息", response = Result.class)
    @RequestMapping(value = "/u/modify", method = RequestMethod.POST)
    public String updateUserBySelf(@ApiIgnore CurrentAction currentAction, @ApiParam("用户的修改对象序列化字符串") @RequestBody UserDTO user) {
        // The session's login name must equal the DTO's login name, compared with commons-lang
        // StringUtils.equals, which is case-sensitive and does not throw on null. On a mismatch a
        // BusinessException stops the update before any change.
        if (!StringUtils.equals(currentAction.getCurrentUserLoginName(), user.getLoginName())) {
            throw new BusinessException("所修改的用户并不是登录用户本身。");
        }
        // The DTO is passed on unchanged after the check, together with the current action.
        return success(accountSvc.modifyUser(user, currentAction));
    }

    @ApiOperation("查询当前用户简要信息")
    @RequestMapping(value = "/u/simpleInfo", method = RequestMethod.GET)
    public String getCurrentUserWithNotification(@ApiIgnore CurrentAction currentAction) {

        return success(accountSvc.getCurrentUserWithNotification(currentAction));
    }

    @ApiOperation("获取用户基本信息，包含用户名，登录名，状态，是否被锁定，是否在编，工号等信息，guid；注意：将在3.6.0正式版本中替换为/users/simples/byLoginName")
    @GetMapping("/users/getUserByLoginName")
    @Deprecated
    public String getUserSimpleInfo(@ApiParam("用户登录名") @RequestParam String loginName) {
        // Deprecated alias; it makes the same getSimpleInfoByLoginName call as
        // /users/simples/byLoginName.
        return success(userDmn.getSimpleInfoByLoginName(loginName));
    }

    @ApiOperation("根据登录名获取用户完整信息信息")
    @GetMapping("/users/fulls/byLoginName")
    public String getFullUserByLoginName(@ApiParam("用户登录名") @RequestParam String loginName) {
        // Same call as /u/byLoginName; both return the full user for the given login name.
        return success(userDmn.getUserByLoginName(loginName));
    }

    @ApiOperation("根据登录名获取用户基本信息")
    @GetMapping("/users/simples/byLoginName")
    public String getSimpleUserByLoginName(@ApiParam("用户登录名") @RequestParam String loginName) {
        return success(userDmn.getSimpleInfoByLoginName(loginName));
    }

    @ApiOperation("根据用户标识获取用户基本信息")
    @RequestMapping(value = "/users/simples/byIdentity", method = RequestMethod.GET)
    public String getSimpleUserByUserGuid(@ApiParam("用户登录名") @RequestParam String guid) {
        // Despite the parameter label, the lookup key is the user guid.
        return success(userDmn.getSimpleInfoByGuid(guid));
    }

    @ApiOperation(value = "通过用户的Loginame获取用户", response = Result.class)
    @RequestMapping(value = "/u/byLoginName", method = RequestMethod.GET)
    public String getUserSelfByLoginName(@ApiParam("用户的登陆名") @RequestParam String loginName) {
        return success(userDmn.getUserByLoginName(loginName));
    }

    @ApiOperation("查询当前用户信息")
    @RequestMapping(value = "/u/info", method = RequestMethod.GET)
    public String getCurrentUserInfo(@ApiIgnore CurrentAction currentAction) {
        logger.info("获取当前用户信息[userloginName = {}]", currentAction.getCurrentUserLoginName());
        // The login name always comes from the session, not from the request.
        return success(accountSvc.getUserWithSecretByLoginName(currentAction.getCurrentUserLoginName()));
    }

    @ApiOperation("查询当前用户的密钥信息")
    @RequestMapping(value = "u/secretKeys", method = RequestMethod.GET)
    public String getCurrentUsersecretKeys(@ApiIgnore CurrentAction currentAction) {
        logger.info("获取当前用户秘钥[userloginName = {}]", currentAction.getCurrentUserLoginName());
        // The caller's guid is resolved from the login name first. The admin variants take
        // userGuid from the request instead.
        return success(accountSvc.listCurrentUserSecretKeys(userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName()).getGuid()));
    }

    @ApiOperation("给当前用户添加秘钥")
    @RequestMapping(value = "u/addUserSecretKeys", method = RequestMethod.POST)
    public String currentAddUserSecretKeys(@ApiIgnore CurrentAction currentAction, @ApiParam("被添加的秘钥") @RequestBody ExtendedInfoDTO extendedInfoDTO) {
        // Adds the key to the caller's own user, found by login name, so no user guid is accepted
        // from the client.
        accountSvc.addUserSecretKeys(userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName()).getGuid(), extendedInfoDTO);
        return success();
    }

    @ApiOperation("修改当前用户秘钥")
    @RequestMapping(value = "u/modifyUserSecretKeys", method = RequestMethod.POST)
    public String currentModifyUserSecretKeys(@ApiIgnore CurrentAction currentAction, @ApiParam("用户密钥对象") @RequestBody ExtendedInfoDTO extendedInfoDTO) {

        // Modifies keys on the caller's own user, found the same way as for adding.
        accountSvc.modifyUserSecretKeys(userDmn.loadUserByLoginName(currentAction.getCurrentUserLoginName()).getGuid(), extendedInfoDTO);
        return success();
    }

    @ApiOperation("查询当前用户可管理的域")
    @RequestMapping(value = "/u/realms", method = RequestMethod.GET)
    public String getUserRealms(@ApiIgnore CurrentAction currentAction, @ApiParam("检测是否返回公共角色") @RequestParam(required = false) String checkPublicRoles) {
        // flag starts false, and the initial empty list is replaced in both branches below.
        Boolean flag = false;
        List<Realm> realms = new ArrayList<Realm>();
        String loginName = currentAction.getCurrentUserLoginName();
        // Any non-empty checkPublicRoles, even "false", triggers the authority check. Only when
        // that check returns true are realms reached through public roles included.
        if (!StringUtils.isEmpty(checkPublicRoles)) {
            flag = accountSvc.checkUserPublicRoleAuthority(loginName);
        }
        if (!flag) {
            realms = realmManagerDmn.getRealmsOfUserByLoginName(loginName);
        } else {
            realms = realmManagerDmn.getRealmsOfUserByLoginNameContainPublicRoles(loginName);
        }
        return success(realms);
    }

    @ApiOperation("在指定域中新增用户")
    @RequestMapping(value = "/realmUsers/addUser", method = RequestMethod.POST)
    public String addUserOfRealms(@ApiParam("域标识") @RequestParam String realmGuid, @ApiParam("用户传输对象") @RequestBody UserDTO user, CurrentAction currentAction) throws Exception {
        // The realm from the query overwrites any realmGuid in the body before the decrypt-and-add
        // call.
        user.setRealmGuid(realmGuid);
        return success(accountSvc.decryptAndAddUser(user, currentAction));
    }

    @ApiOperation(value = "1、查找到Org里面的所有记录，收集字段（guids，Orgname as\n" +
            "name，loginname，parentid，datatype，sortid）\n" +
            "id字段设成0_id,parentId设置为0_parentId，datatype=org，loginname设置为空\n" +
            "如果id或者parentId为null自动设置为1.sort为null设置为-1<br>\n" +
            "2、查询所有ORGUSER表中存在，并且位于User表中的数据收集字段（guids，name，loginame，parentId，dataType，sortNO）", response = Result.class)
    @RequestMapping(value = "/orgswithusers", method = RequestMethod.GET)
    public String getOrgTreeWithUser() {
        logger.info("通过机构编码获取所属用户[user_Id={}]");
        // The same service call as /orgs/getExtOrgTree with no realm or org filter and resultMode
        // 1, which that endpoint's parameter doc describes as users plus orgs.
        return success(accountSvc.listExtOrgTree(null, null, 1));
    }

    @RequestMapping(value = "/orgs/prepareSearchBar", method = RequestMethod.GET)
    public String prepareOrgSearchBar() {

        // The search bar metadata is wrapped with true.
        return success(orgDmn.prepareSearchBar(), true);
    }

    @ResponseBody
    @ApiOperation(value = "删除机构与多个用户的关联关系", response = Result.class)
    @RequestMapping(value = "/orgUsers/deleteUsersOfOrg", method = RequestMethod.POST)
    public String deleteUsersOfOrg(@ApiParam("机构guid") @RequestParam String orgGuid, @ApiParam("用户guid集合") @RequestBody List<String> userGuids) {
        // Removes memberships by org guid plus user guids, with no current action.
        accountSvc.deleteUsersOfOrg(orgGuid, userGuids);
        return success();
    }

    @ApiOperation("获取所有的机构")
    @GetMapping("/orgs/getAllOrgs")
    public String getAllOrgs() {
        // Only orgs that are not revoked, through listNotRevoke. /orgs/getAllBureau returns
        // findAll instead.
        return success(orgDmn.listNotRevoke());
    }

    @ApiOperation("通过机构状态获取所有机构")
    @GetMapping("/orgs/getAllOrgsByStates")
    public String getAllOrgs(@ApiParam("机构状态集合") @RequestParam(required = false) Collection<Integer> states) {
        // states is optional and forwarded as null when absent.
        return success(accountSvc.getAllOrgs(states));
    }

    @ApiOperation("通过机构id获取机构的单位，如果机构不是单位，则获取父级，如果父级不是单位就返回空")
    @GetMapping("/orgs/getUnitByOrgId")
    public String getUnit(@ApiParam("机构id") @RequestParam int orgId) {
        // orgId is a primitive int and required, so a request without it fails binding before the
        // handler runs.
        return success(BeanHelper.copyProperties(orgDmn.getUnit(orgId), OrgDTO.class));
    }

    @ApiOperation("通过机构id获取机构")
    @GetMapping("/orgs/getOrgById")
    public String getOrg(@ApiParam("机构id") @RequestParam Integer orgId) {
        return success(BeanHelper.copyProperties(orgDmn.getById(orgId), OrgDTO.class));
    }

    @GetMapping("/orgs/getOrgByFullName")
    public String getOrgs(@ApiParam("机构全称") @RequestParam String fullName) {
        // Looks up by full name and copies the result into OrgDTO.
        return success(BeanHelper.copyProperties(orgDmn.getOrg(fullName), OrgDTO.class));
    }


    @ApiOperation("通过机构简称获取机构")
    @GetMapping("/orgs/getOrgsByShortName")
    public String getOrgsByShortName(@ApiParam("机构简称") @RequestParam String shortName) {
        return success(BeanHelper.copyProperties(orgDmn.getOrgsByShortName(shortName), OrgDTO.class));
    }

    @ApiOperation("通过单位二级类型查询所有的单位")
    @GetMapping("/orgs/getOrgsByOrgType2")
    public String getOrgsByOrgType2(@ApiParam("域的guid") @RequestParam(required = false) String realmGuid, @ApiParam("单位的二级类型") @RequestParam String orgType2) {
        // realmGuid is optional and forwarded as null when absent.
        return success(BeanHelper.copyProperties(orgSvc.listByOrgType2(realmGuid, orgType2), OrgDTO.class));
    }

    @ApiOperation("通过字典单位二级类型的标记查询机构")
    @GetMapping("/orgs/getOrgsByOrgType2Mark")
    public String getOrgsByOrgType2Mark(@ApiParam("域的guid") @RequestParam(required = false) String realmGuid, @ApiParam("字典中单位二级类型的mark") @RequestParam String mark) {

        // Same as the orgType2 lookup, but by the dictionary mark.
        return success(BeanHelper.copyProperties(orgSvc.listByOrgType2Mark(realmGuid, mark), OrgDTO.class));
    }

    @ApiOperation("通过机构code获取机构")
    @GetMapping("/orgs/getOrgsByOrgCode")
    public String getOrgsByOrgCode(@ApiParam("机构code") @RequestParam String orgCode) {
        return success(BeanHelper.copyProperties(orgDmn.getOrgsByOrgCode(orgCode), OrgDTO.class));
    }

    @ApiOperation("通过机构类型获取机构")
    @GetMapping("/orgs/getOrgsByOrgType")
    public String getOrgsByOrgType(@ApiParam("机构类型") @RequestParam int orgType) {
        return success(BeanHelper.copyProperties(orgDmn.getOrgsByOrgType(orgType), OrgDTO.class));
    }

    @ApiOperation("通过机构标识获取机构")
    @GetMapping("/orgs/getOrgsByRemark")
    public String getOrgsByRemark(@ApiParam("机构标识") @RequestParam String remark) {
        return success(BeanHelper.copyProperties(orgDmn.getOrgsByRemark(remark), OrgDTO.class));
    }

    @ApiOperation("分页查询机构")
    @GetMapping("/orgs/getOrgsByPage")
    public String getOrgsByPage(@ApiParam("页编号，从1开始") @RequestParam Integer pageIndex,
                                @ApiParam("页大小") @RequestParam Integer pageSize) {
        // Builds the Pageable with PageUtil.getPageRequest and maps the page content to OrgDTO
        // with PageUtil.convertPage.
        return success(PageUtil.convertPage(orgDmn.getOrgByPage(PageUtil.getPageRequest(pageIndex, pageSize)), OrgDTO.class));
    }

    @ApiOperation("通过父级机构获取其子机构")
    @GetMapping("/orgs/listOrgChildren")
    public String getOrgChildren(@ApiParam("父级机构的Id") @RequestParam Integer parentId,
                                 @ApiParam("查询深度，1只查询下一级，2查询下2级，以此类推，0查询所有下级") @RequestParam int childrenLevel,
                                 @ApiParam("子机构的类型筛选，如果传入参数为0代表不区分类型") @RequestParam(required = false, defaultValue = "0") int orgType,
                                 @ApiParam("是否包含自身") @RequestParam boolean containSelf) {
        // A missing orgType defaults to "0", which the parameter doc treats as no type filter.
        // Unlike /orgs/listChildren, the parent is given by numeric id.
        return success(BeanHelper.copyProperties(orgSvc.listChildren(parentId, childrenLevel, orgType, containSelf), OrgDTO.class));
    }


    @ApiOperation("通过机构id获取机构")
    @GetMapping("/orgs/getOrgsByOrgIds")
    public String getOrgs(@ApiParam("机构id集合") @RequestParam Collection<Integer> orgIds) {
        // Looks up by numeric ids and copies the results into OrgDTO.
        return success(BeanHelper.copyProperties(orgDmn.findByIds(orgIds), OrgDTO.class));
    }

    @ApiOperation("通过机构id获取机构链，获取部门链，通过传入的部门id列表查询出所所有相关的部门，然后构造树")
    @GetMapping("/orgs/getOrgChain")
    public String getOrgChain(@ApiParam("机构id集合") @RequestParam(required = false) Collection<Integer> orgIds) {
        // orgIds is optional and forwarded as null. The chain is returned without DTO conversion.
        return success(orgSvc.listOrgChainByIds(orgIds));
    }

    @ApiOperation("通过机构id查询机构对应的单位")
    @GetMapping("/orgs/getUnitByOrgIds")
    public String getUnitByOrgIds(@ApiParam("机构id集合") @RequestParam Collection<Integer> orgIds) {
        return success(BeanHelper.copyProperties(orgSvc.listUnitByOrgIds(orgIds), OrgDTO.class));
    }

    @ApiOperation("通过部门id获取下级机构，递归查询，不构造树")
    @GetMapping("/orgs/getOrgsByUnitIdsRecursion")
    public String getOrgsByUnitIdsRecursion(@ApiParam("部门id集合") @RequestParam List<Integer> unitIds) {
        // Returns a flat list copied into OrgDTO; per the operation doc no tree is built.
        return success(BeanHelper.copyProperties(orgSvc.listByUnitIdsRecursion(unitIds), OrgDTO.class));
    }

    @ApiOperation("通过部门id和状态获取下级部门，先通过机构id获取下级部门，递归查询，不构造树，然后再根据状态获取符合要求的部门")
    @GetMapping("/orgs/getOrgsByUnitIdsAndStateRecursion")
    public String getOrgsByUnitIdsAndStateRecursion(@ApiParam("部门id集合") @RequestParam List<Integer> unitIds, @ApiParam("机构状态集合") @RequestParam(required = false) Collection<Integer> states) {
        // states is optional and forwarded as null.
        return success(BeanHelper.copyProperties(orgSvc.listByUnitIdsAndStateRecursion(unitIds, states), OrgDTO.class));
    }

    @ApiOperation("根据用户名查询部门名称")
    @GetMapping("/users/getUnitNamesByLoginName")
    public String getUserUnitNames(@ApiParam("查询类型") @RequestParam(required = false) Integer type, @ApiParam("登录名") @RequestParam String loginName) {
        // type is optional and forwarded as null.
        return success(accountSvc.getUserUnitNames(type, loginName));
    }

    @ApiOperation("根据登录名查询单位名和其下的部门名称")
    @GetMapping("/users/getUnitNameAndChildrenUnitNamesByLoginName")
    public String getUserUnitsName(@ApiParam("查询类型") @RequestParam(required = false) Integer type, @ApiParam("登录名") String loginName) {
        // loginName has no @RequestParam, so Spring binds it from the request parameter of the
        // same name and leaves it null when absent.
        return success(accountSvc.getUserUnitsName(type, loginName));
    }

    @ApiOperation("查询指定机构下的所有机构，然后删除其中的部门")
    @GetMapping("/users/getOfficesOfParents")
    public String getOfficesOfParents(@ApiParam("机构id集合") @RequestParam Integer... orgIds) {
        // Spring fills the Integer varargs array from repeated or comma-separated orgIds
        // parameters.
        return success(BeanHelper.copyProperties(orgSvc.listOfficesOfParents(orgIds), OrgDTO.class));
    }

    @ApiOperation("查询用户所属的单位，查询用户所属机构的上级机构，如果指定的单位为空，则返回上级机构的第一个，否则，如果上级机构包含了指定的单位，则返回该单位")
    @GetMapping("/users/getUserFirstUnitInUnit")
    public String getUserFirstUnitInUnit(@RequestParam Integer userId,
                                         @RequestParam Integer unitId) {
        // Both ids are required. The single result from the service is copied into OrgDTO.
        return success(BeanHelper.copyProperties(accountSvc.listUserFirstUnitInUnit(userId, unitId), OrgDTO.class));
    }

    @ApiOperation("查找指定单位下属机构中用户所属的机构")
    @GetMapping("/users/getUserDirectUnitInUnit")
    public String getUserDirectUnitInUnit(@ApiParam("用户id") @RequestParam Integer userId, @ApiParam("单位id") @RequestParam Integer unitId) {
        return success(BeanHelper.copyProperties(accountSvc.listUserDirectUnitInUnit(userId, unitId), OrgDTO.class));
    }

    @ApiOperation("用户基本信息修改")
    @PostMapping("/users/updateUser")
    public String updateUser(@ApiParam("用户传输对象") @RequestBody UserDTO userDTO) {
        // This overload has no current action; /users/modify and /u/modify pass one.
        return success(accountSvc.modifyUser(userDTO));
    }

    @ApiOperation("根据登录名锁定用户")
    @GetMapping("/users/lockUser")
    public String lockUser(@ApiParam("登录名") @RequestParam String loginName) {
        // Locks by login name through a GET; unlocking at /users/unlock goes by guid.
        userDmn.lockUser(loginName);
        return success();
    }

    @ApiOperation("通过机构Id获取机构")
    @GetMapping("/orgs/getBureau")
    public String getBureau(@ApiParam("机构id") @RequestParam int orgId) {
        // The single org from loadById is wrapped in a one-element list, so this endpoint responds
        // with a list.
        return success(BeanHelper.copyProperties(Arrays.asList(orgDmn.loadById(orgId)), OrgDTO.class));
    }

    @ApiOperation("获取所有的机构")
    @GetMapping("/orgs/getAllBureau")
    public String getAllBureau() {
        // Copies every org from findAll, without the revoked filter that getAllOrgs applies.
        return success(BeanHelper.copyProperties(orgDmn.findAll(), OrgDTO.class));
    }

    @ApiOperation("获取序号最小的单位")
    @GetMapping("/orgs/getMainBureau")
    public String getMainBureau() {
        return success(BeanHelper.copyProperties(orgDmn.getMainBureau(), OrgDTO.class));
    }

    @ApiOperation("获取符合状态的局")
    @PostMapping("/orgs/getMainBureauByStates")
    public String getMainBureau(@ApiParam("机构状态集合") @RequestParam(required = false) Collection<Integer> states) {
        // Called by POST, with states optional and forwarded as null. It returns the service
        // result directly, unlike the GET variant, which copies into OrgDTO.
        return success(accountSvc.getMainBureau(states));
    }

    @ApiOperation("通过机构id获取机构下一级机构")
    @GetMapping("/orgs/getOrgByOrgId")
    public String getOrgByBureau(@ApiParam("机构id") @RequestParam int orgId) {
        return success(BeanHelper.copyProperties(orgSvc.listByBureau(orgId), OrgDTO.class));
    }

    @ApiOperation("根据用户id获取用户关联的机构")
    @GetMapping("/orgUsers/getUserOrgByUserId")
    public String getUserOrg(@ApiParam("用户id") @RequestParam Integer userId) {
        // Looks up the user's orgs by numeric id and copies them into OrgDTO.
        return success(BeanHelper.copyProperties(accountSvc.listOrgsByUserId(userId), OrgDTO.class));
    }

    @ApiOperation("通过机构id获取lazyTree")
    @GetMapping("/orgs/getLazyTreeByOrgId")
    public String getLazyTreeByOrgId(@ApiParam("机构id") @RequestParam int orgId) {
        return success(accountSvc.listLazyTreeByOrgId(orgId));
    }

    @ApiOperation("获取包含角色和用户信息的扩展机构树")
    @GetMapping("/orgs/getExtOrgTree")
    public String getExtOrgTree(@ApiParam("域guid") @RequestParam(required = false) String realmGuid,
                                @ApiParam("机构id集合，为null表示不过滤，如果为空集合就不返回任何结果") @RequestParam(required = false) Collection<Integer> orgIds,
                                @ApiParam("出参的返回包含内容，resultMode=1代表返回用户+机构、resultMode=2代表返回角色+机构、resultMode=3代表返回用户+角色+机构") @RequestParam int resultMode) {
        // realmGuid and orgIds are optional and forwarded as null. The parameter doc treats null
        // orgIds as no filter and an empty collection as an empty result.
        return success(accountSvc.listExtOrgTree(realmGuid, orgIds, resultMode));
    }

    @ApiOperation("查询所有用户")
    @GetMapping("/users/getAllUsers")
    public String getAllUsers() {
        return success(userDmn.getAllUsers());
    }

    @ApiOperation("通过用户id获取用户")
    @GetMapping("/users/getUser")
    public String getUser(@ApiParam("用户id") @RequestParam int userId) {
        // Loads by numeric id and converts with userDmn.convert2DTO before returning.
        return success(userDmn.convert2DTO(userDmn.getById(userId)));
    }

    @ApiOperation("获取用户的职位信息")
    @GetMapping("/users/getPostOfUserByGuid")
    public String getPostOfUserByGuid(@ApiParam("用户guid") @RequestParam String userGuid) {
        // The post is copied into RoleDTO. The login-name variant below returns its service result
        // without a copy.
        return success(BeanHelper.copyProperties(accountSvc.getPostOfUserByGuid(userGuid), RoleDTO.class));
    }

    @ApiOperation("获取用户的职位信息")
    @GetMapping("/users/getPostOfUserByLoginName")
    public String getPostOfUserByLoginName(@ApiParam("用户登录名") @RequestParam String loginName) {
        return success(accountSvc.getPostOfUserByLoginName(loginName));
    }

    @ApiOperation("通过用户guid获取用户")
    @GetMapping("/users/getUserByGuid")
    public String getUserByGuid(@ApiParam("用户guid") @RequestParam String userGuid) {
        // Loads by guid and converts with the same convert2DTO as the id lookup.
        return success(userDmn.convert2DTO(userDmn.loadByGuid(userGuid)));
    }

    @ApiOperation("获取用户以及邮箱信息")
    @GetMapping("/users/getUserWithEmail")
    public String getUserWithEmail(@ApiParam("用户登录名") @RequestParam String loginName) {
        return success(accountSvc.getUserWithEmail(loginName));
    }

    @ApiOperation("通过用户的Id或者Guid获取用户对象")
    @GetMapping("/users/getUsers")
    public String getUsers(@ApiParam("用户id集合") @RequestParam(required = false) Collection<Integer> userIds) {
        // userIds is optional and forwarded as null.
        return success(accountSvc.getUsers(userIds));
    }

    @Deprecated
    @ApiOperation("根据策略通过loginName获取当前用户信息")
    @GetMapping("/users/getUserByLoginNameWithStrategy")
    public String getUserByLoginNameWithStrategy(@ApiParam("用户登录名") @RequestParam String loginName) {
        // The required loginName is trimmed first, so " abc " is looked up as "abc".
        return success(userDmn.convert2DTO(accountSvc.getUserByLoginNameWithStrategy(loginName.trim())));
    }

    @ApiOperation("根据用户标识模糊获取用户信息，使用loginName忽略大小写的策略")
    @GetMapping("/users/getUserFuzzilyWithStrategy")
    public String getUserFuzzilyWithStrategy(@ApiParam("用户标识，如果用户的登录名、手机号、邮箱、工号其中之一与该标识相同，则返回该用户；如果在安全策略中设置了手机号不唯一，则不对手机号进行判断，邮箱和工号与手机号同理") @RequestParam String userIdentity) {
        // Trims the identity and passes false, so this variant never demands a unique match.
        return success(userDmn.convert2DTO(accountSvc.getUserFuzzilyWithStrategy(userIdentity.trim(), false)));
    }

    @ApiOperation("根据用户标识模糊获取用户信息，使用loginName忽略大小写的策略")
    @GetMapping("/users/getUserFuzzilyWithStrategyAndUnique")
    public String getUserFuzzilyWithStrategy(@ApiParam("用户标识，如果用户的登录名、手机号、邮箱、工号其中之一与该标识相同，则返回该用户；如果在安全策略中设置了手机号不唯一，则不对手机号进行判断，邮箱和工号与手机号同理") @RequestParam String userIdentity,
                                             @ApiParam("用户是否必须唯一，必须唯一时查询出多于一个的用户将抛出异常") @RequestParam Boolean userMustUnique) {
        // The caller decides uniqueness. With userMustUnique true, more than one match raises an
        // error in the service, per the parameter doc.
        return success(userDmn.convert2DTO(accountSvc.getUserFuzzilyWithStrategy(userIdentity.trim(), userMustUnique)));
    }

    @ApiOperation("分页查询用户信息，支持hql查询")
    @GetMapping("/users/searchUser")
    public String searchUser(
            @ApiParam("页编号，从1开始") @RequestParam int pageIndex,
            @ApiParam("页大小") @RequestParam int pageSize,
            @ApiParam("用户状态") @RequestParam Integer state,
            @ApiParam("模糊查询条件") @RequestParam(required = false) String condition,
            @ApiParam("域guid集合") @RequestParam(required = false) Collection<String> realmGuids) {
        // state is required here, while realmGuids and condition are optional.
        return success(accountSvc.searchUser(pageIndex, pageSize, state, condition, realmGuids));
    }

    @ApiOperation("通过登录名查询用户名")
    @GetMapping("/users/getUserName")
    public String getUserName(@ApiParam("用户登录名") @RequestParam String loginName) {
        return success(userDmn.getUserName(loginName));
    }

    @ApiOperation("通过登录名查询用户登录密码")
    @GetMapping("/users/getLoginPwdOfUserByLoginName")
    public String getLoginPwdOfUserByLoginName(@ApiParam("用户登录名") @RequestParam String loginName) {
        return success(userDmn.getUserLoginPwdByLoginName(loginName));
    }

    @ApiOperation("通过登录名查询用户签字密码")
    @GetMapping("/users/getSignPwdOfUserByLoginName")
    public String getSignPwdOfUserByLoginName(@ApiParam("用户登录名") @RequestParam String loginName) {
        return success(userDmn.getUserSignPwdByLoginName(loginName));
    }

    @Deprecated
    @ApiOperation("通过机构获取用户")
    @GetMapping("/users/getUsersByOrgIdAndType")
    public String getUsersByOrgId(@ApiParam("查询深度，0:子机构，1:当前机构") @RequestParam Integer level,
                                  @ApiParam("机构id") @RequestParam Integer orgId) {
        // Deprecated alias that returns the listNormalUsersByOrgIdAndType handler's result
        // directly.
        return listNormalUsersByOrgIdAndType(level, orgId);
    }

    @ApiOperation("通过机构获取用户")
    @GetMapping("/users/listNormalUserByOrgIdAndType")
    public String listNormalUsersByOrgIdAndType(@ApiParam("查询深度，0:子机构，1:当前机构") @RequestParam Integer level,
                                                @ApiParam("机构id") @RequestParam Integer orgId) {
        // Takes level before orgId; getUsersByOrg below takes orgId first, so the two service
        // methods differ in argument order.
        return success(accountSvc.getUsersByOrgId(level, orgId));
    }


    @ApiOperation("通过机构获取用户")
    @GetMapping("/users/getUsersByOrgIdAndLevel")
    public String getUsersByOrg(@ApiParam("机构Id") @RequestParam Integer orgId,
                                @ApiParam("查询深度，0代表所有级别，level=1代表查询当前部门下的用户信息，level=2代表查询当前部门和其子部门下的用户信息") @RequestParam int level) {
        return success(accountSvc.getUsersByOrg(orgId, level));
    }

    @ApiOperation("强制修改登陆密码newLoginPwd必须不为空")
    @PostMapping("/users/forceChangePwdWithNewLoginPwd")
    public String forceChangePwd(@ApiParam("用户密码修改对象") @RequestBody PwdChangeDTO pwdChangeDTO) {
        // This overload uses the single-DTO form; the executorAdmin endpoint adds an explicit
        // admin flag.
        return success(accountSvc.forceChangePwd(pwdChangeDTO));
    }

    @ApiOperation("强制修改密码，如果是管理员则不对原密码进行校验")
    @PostMapping("/users/forceChangePwdWithExecutorAdmin")
    public String forceChangePwd(@ApiParam("用户密码修改对象") @RequestBody PwdChangeDTO pwdChangeDTO,
                                 @ApiParam("操作对象是否为管理员") @RequestParam boolean executorAdmin) {
        return success(accountSvc.forceChangePwd(pwdChangeDTO, executorAdmin));
    }

    @ApiOperation("通过用户Id获取到与它直接相关的机构")
    @GetMapping("/users/getOrgsByUserId")
    public String getOrgsByUserId(@ApiParam("用户id") @RequestParam int userId) {
        return success(accountSvc.getOrgsByUserId(userId));
    }

    @Deprecated
    @ApiOperation("通过机构的Id获取以下所有的用户。级联获取")
    @GetMapping("/users/getUsersByUnitIdsRecursion")
    public String getUsersByUnitIdsRecursion(@ApiParam("机构id集合") @RequestBody List<Integer> unitIds) {
        // Deprecated alias that returns the recursive listing handler's response as it is.
        return listNormalUsersByOrgIdsRecursive(unitIds);
    }

    @ApiOperation("通过机构的Id获取以下所有的用户。级联获取")
    @GetMapping("/users/listNormalUsersByOrgIdsRecursive")
    public String listNormalUsersByOrgIdsRecursive(@ApiParam("机构id集合") @RequestBody List<Integer> orgIds) {
        // Users are converted with userDmn.convert2DTO before wrapping.
        return success(userDmn.convert2DTO(accountSvc.listNormalUsersByOrgIdsRecursive(orgIds)));
    }

    @ApiOperation("原DAP，查询用户的所属机构")
    @GetMapping("/users/getUserUnit")
    public String getUserUnit(@ApiParam("查询深度，type=0获取用户的工作机构的直到单位（含）为止的所有父级机构中的二级机构（单位+部门）type=1获取用户的工作机构（单位+部门）type=2获取用户的工作单位及工作部门的父级单位（仅一级）") @RequestParam Integer type,
                              @ApiParam("用户登录名") @RequestParam String loginName) {
        // type is required here; the combined /users/getUserOrgByTypeAndLoginName makes it
        // optional.
        return success(BeanHelper.copyProperties(accountSvc.listUserUnit(type, loginName), OrgDTO.class));
    }

    @ApiOperation("原DAP，合并查询逻辑有出入的接口")
    @GetMapping("/users/getUserOrgByTypeAndLoginName")
    public String getUserOrg(@ApiParam("查询深度，type=0获取用户的工作机构的直到单位（含）为止的所有父级机构中的二级机构（单位+部门）type=1获取用户的工作机构（单位+部门）type=2获取用户的工作单位及工作部门的父级单位（仅一级）"
    +"type=3获取用户的工作部门（不含单位）type=4获取用户的工作部门的直到单位（含）为止的父级机构中的二级机构（单位+部门）type=5/null、用户所在机构的根级单位") @RequestParam(required = false) Integer type,
                             @ApiParam("用户登录名") @RequestParam String loginName) {
        // type may be null, which the parameter doc maps to the same case as 5.
        return success(BeanHelper.copyProperties(accountSvc.listUserOrg(type, loginName), OrgDTO.class));
    }

    @Deprecated
    @ApiOperation("获取机构下的用户,包括所有子机构下的用户")
    @GetMapping("/users/getOrgUsersByOrgIds")
    public String getOrgUsers(@ApiParam("机构id集合") @RequestBody Collection<Integer> orgIds) {
        // Deprecated alias that returns the listNormalUsersByOrgIds handler's response directly.
        return listNormalUsersByOrgIds(orgIds);
    }

    @ApiOperation("获取机构下的用户,包括所有子机构下的用户")
    @GetMapping("/users/listNormalUsersByOrgIds")
    public String listNormalUsersByOrgIds(@ApiParam("机构id集合") @RequestBody Collection<Integer> orgIds) {
        return success(userDmn.convert2DTO(accountSvc.listNormalUsersByOrgIds(orgIds)));
    }

    @ApiOperation("通过用户获取所在的单位")
    @GetMapping("/users/getUserUnitByUserId")
    public String getUserUnit(@ApiParam("用户id") @RequestParam Integer userId) {
        // This getUserUnit overload takes a numeric user id and copies the result into OrgDTO,
        // while the path-variable version passes a guid.
        return success(BeanHelper.copyProperties(accountSvc.getUserUnit(userId), OrgDTO.class));
    }

    @ApiOperation("通过用户获取所在的单位列表")
    @GetMapping("/users/getUserUnitsByUserId")
    public String getUserUnits(@ApiParam("用户id") @RequestParam Integer userId) {
        return success(BeanHelper.copyProperties(accountSvc.listUserUnits(userId), OrgDTO.class));
    }

    @ApiOperation("验证用户状态是否正常，没有找到用户抛出异常")
    @GetMapping("/users/isUserAvailable")
    public String isUserAvailable(@ApiParam("用户登录名") @RequestParam String loginName) {
        // Returns the availability result from the domain object; per the operation doc, an
        // unknown login name raises an error instead of returning false.
        return success(userDmn.isUserAvailable(loginName));

    }

    @ApiOperation("判断用户的登录密码是否过期，用户启用了密码修改策略，并且过期之后会认为已过期，首次登录也会要求修改密码，否则会认为已过期")
    @GetMapping("/users/isLoginPasswordExpiredByUserLoginName")
    public String isLoginPasswordExpiredByUserLoginName(@ApiParam("用户登录名") @RequestParam String loginName) {
        return success(accountSvc.isLoginPasswordExpiredByUserLoginName(loginName));
    }

    @ApiOperation("登录时是否不向用户发送验证码")
    @GetMapping("/users/ifNotSendLoginAuthcodeByLoginName")
    public String ifNotSendLoginAuthcodeByLoginName(@ApiParam("用户登录名") @RequestParam String loginName) {
        return success(accountSvc.ifNotSendLoginAuthcodeByLoginName(loginName));
    }

    @ApiOperation("通过登录名发送验证码")
    @GetMapping("/users/sendAuthcodeByLoginName")
    public String sendAuthcodeByLoginName(@ApiParam("用户登录名") @RequestParam String loginName, @ApiParam("发送内容") @RequestParam String content) {
        return success(accountSvc.sendAuthcodeByLoginName(loginName, content));
    }

    @ApiOperation("设置登陆失败次数")
    @PostMapping("/users/setLoginFailCount")
    public String setLoginFailCount(@ApiParam("用户登录名") @RequestParam String loginName, @ApiParam("登录失败次数") @RequestParam int count) {
        // Writes the given count as is; it is not an increment.
        userDmn.setLoginFailCount(loginName, count);
        return success();
    }

    @ApiOperation("获取用户的处室，如果用户的单位是分局其处室就是分局，比如市局就获取其处室，分局就直接是其局")
    @GetMapping("/users/getRegionalDepartmentOfUser")
    public String getRegionalDepartmentOfUser(@ApiParam("用户登录名") @RequestParam String loginName) {
        return success(accountSvc.listRegionalDepartmentOfUser(loginName));
    }


    @ApiOperation("新增机构")
    @PostMapping("/orgs/addOrg")
    public String addOrg(@ApiParam("机构信息") @RequestBody OrgDTO orgDTO,
                         @ApiParam("新增机构的上级机构标识，如果没有上级存在（设置为null），则将使用org中的parentGuid") @RequestParam(required = false) String parentGuid,
                         @ApiParam("域标识，如果不为空且机构的类型为单位，则同时将该机构添加到域中，否则域标识无效") @RequestParam(required = false) String realmGuid) {
        // realmGuid and parentGuid are optional and forwarded as null. The created org is copied
        // into OrgDTO.
        return success(BeanHelper.copyProperties(orgSvc.addOrg(realmGuid, parentGuid, orgDTO), OrgDTO.class));
    }

    @ApiOperation("更新机构信息")
    @PostMapping("/orgs/updateOrg")
    public String updateOrg(@ApiParam("机构信息") @RequestBody OrgDTO orgDTO, @ApiParam("不进行更新的字段，可选参数") @RequestParam(required = false) String... excludeAttributes) {
        // excludeAttributes is an optional varargs parameter and null when no values are sent.
        return success(accountSvc.updateOrg(orgDTO, excludeAttributes));
    }

    @ApiOperation("根据机构id撤销机构，如果有子级机构不能撤销，如果机构下有人也不能撤销")
    @DeleteMapping("/orgs/deleteOrgById")
    public String deleteOrgById(@ApiParam("机构id") @RequestParam int orgId) {
        // Removal by id goes through orgSvc; removal by guid below goes through accountSvc.
        return success(orgSvc.deleteOrg(orgId));
    }

    @ApiOperation("根据机构guid撤销机构，如果有子级机构不能撤销，如果机构下有人也不能撤销")
    @DeleteMapping("/orgs/deleteOrgByGuid")
    public String deleteOrgByGuid(@ApiParam("机构guid") @RequestParam String orgGuid) {
        return success(accountSvc.deleteOrgByGuid(orgGuid));
    }

    @Deprecated
    @ApiOperation("根据机构id挂起机构")
    @GetMapping("/orgs/hangupOrgById")
    public String hangupOrgById(@ApiParam("机构id") @RequestParam int orgId) {
        // Deprecated path that makes the same hangOrgById call as /orgs/hangById.
        accountSvc.hangOrgById(orgId);
        return success();
    }

    @ApiOperation("根据机构id挂起机构")
    @GetMapping("/orgs/hangById")
    public String hangOrgById(@ApiParam("机构id") @RequestParam int orgId) {
        accountSvc.hangOrgById(orgId);
        return success();
    }

    @Deprecated
    @ApiOperation("根据机构guid挂起机构")
    @GetMapping("/orgs/hangupOrgByGuid")
    public String hangupOrgByGuid(@ApiParam("机构标识") @RequestParam String orgGuid) {
        // Deprecated path that makes the same orgSvc.hangOrg call as /orgs/hangByGuid.
        orgSvc.hangOrg(orgGuid);
        return success();
    }

    @ApiOperation("根据机构guid挂起机构")
    @GetMapping("/orgs/hangByGuid")
    public String hangOrgByGuid(@ApiParam("机构标识") @RequestParam String orgGuid) {
        orgSvc.hangOrg(orgGuid);
        return success();
    }

    @Deprecated
    @ApiOperation("注册用户时所调用的方法")
    @PostMapping("/users/addUser")
    public String addUser(@ApiParam("被注册的用户属性") @RequestBody UserDTO userDTO,
                          @ApiParam("域guid，可为空，如果该值不为空代表了新注册的用户的所属域") @RequestParam(required = false) String realmGuid) {
        // realmGuid is optional and forwarded as null. This deprecated path returns the service
        // result without DTO conversion.
        return success(accountSvc.addUser(userDTO, realmGuid));
    }

    @ApiOperation("自主注册用户，需要经过管理员审核才能正常使用")
    @PostMapping("/users/registerUser")
    public String registerUser(@ApiParam("被注册的用户属性") @RequestBody UserDTO userDTO) {
        // The registered user is converted with userDmn.convert2DTO before returning.
        return success(userDmn.convert2DTO(accountSvc.registerUser(userDTO)));
    }

    @ApiOperation("激活注册中的用户")
    @GetMapping("/users/activateUserByGuid")
    public String activateUser(@ApiParam("用户guid") @RequestParam String userGuid) {
        // The activated user is converted the same way as a registered one.
        return success(userDmn.convert2DTO(accountSvc.activateUser(userGuid)));
    }

    @ApiOperation("把用户添加到机构中去")
    @PostMapping("/orgUsers/addUsersToOrg")
    public String addUsersToOrg(@ApiParam("机构guid") @RequestParam String orgGuid,
                                @ApiParam("用户guid集合") @RequestBody List<String> userGuids) {
        // Two-argument form without a current action or sort number.
        accountSvc.addUsersToOrg(orgGuid, userGuids);
        return success();
    }

    @ApiOperation("把用户添加到机构中去")
    @PostMapping("/orgUsers/addUsersToOrgAndSortNo")
    public String addUsersToOrg(@ApiParam("机构guid") @RequestParam String orgGuid,
                                @ApiParam("用户guid集合") @RequestBody List<String> userGuids,
                                @ApiParam("排序号") @RequestParam Integer sortNo) {
        // The explicit sortNo goes to the three-argument overload with the Integer last.
        accountSvc.addUsersToOrg(orgGuid, userGuids, sortNo);
        return success();
    }

    @ApiOperation("修改用户在机构中的特有属性信息，是否是管理者和排序号")
    @PostMapping("/orgUsers/modifyOrgUser")
    public String modifyOrgUser(@ApiParam("机构用户传输对象") @RequestBody OrgUserDTO orgUserDTO) {
        // The result of modify is dropped; only an empty success is returned.
        orgUserDmn.modify(orgUserDTO);
        return success();
    }

    @ApiOperation("检查系统中登陆名是否已经有用户在使用")
    @GetMapping("/users/existByLoginName")
    public String existByLoginName(@ApiParam("用户登录名") @RequestParam String loginName) {
        return success(accountSvc.existByLoginName(loginName));
    }

    @Deprecated
    @ApiOperation("用户批量挂起")
    @PostMapping("/users/hangupUser")
    public String hangupUser(@ApiParam("用户标识json数组") @RequestBody List<String> userGuids) {

        // Deprecated path that makes the same hangUser call, without a current action, as
        // /users/hangByGuids.
        accountSvc.hangUser(userGuids);
        return success();
    }

    @ApiOperation("用户批量挂起")
    @PostMapping("/users/hangByGuids")
    public String hangUser(@ApiParam("用户标识json数组") @RequestBody List<String> userGuids) {

        accountSvc.hangUser(userGuids);
        return success();
    }

    @ApiOperation("用户批量离职")
    @PostMapping("/users/dimissionUser")
    public String dimissionUser(@ApiParam("用户标识json数组") @RequestBody List<String> userGuids) {
        // Deprecated-style duplicate of /users/departByGuids that calls the list overload of
        // departUser without a current action.
        accountSvc.departUser(userGuids);
        return success();
    }

    @ApiOperation("用户批量离职")
    @PostMapping("/users/departByGuids")
    public String departUserByGuids(@ApiParam("用户标识json数组") @RequestBody List<String> userGuids) {
        accountSvc.departUser(userGuids);
        return success();
    }

    @ApiOperation("用户批量恢复")
    @PostMapping("/users/recoverUser")
    public String recoverUser(@ApiParam("用户标识json数组") @RequestBody List<String> userGuids) {
        // Recovers a batch without a current action, unlike the three state-specific recover
        // endpoints.
        accountSvc.recoverUser(userGuids);
        return success();
    }

    @ApiOperation("用户调离")
    @PostMapping("/users/transferOutUser")
    public String transferOutUser(@ApiParam("用户guid") @RequestParam String userGuid) {
        // Overload without a current action; pushUserData uses the other one.
        accountSvc.transferOutUser(userGuid);
        return success();
    }

    @ApiOperation("判断电话号码是否和其他人电话号码重复")
    @GetMapping("/users/existsMobilephone")
    public String existsMobilephone(@ApiParam("手机号码") @RequestParam String mobilephone) {
        return success(accountSvc.existsMobilephone(mobilephone));
    }

    @ApiOperation("通过用户guid获取用户密钥")
    @GetMapping("/users/getUserSecretKeysByUserGuid")
    public String getUserSecretKeysByUserGuid(@ApiParam("用户guid") @RequestParam String userGuid) {
        // Looks up keys by the guid given in the request, with no relation to the current user.
        return success(accountSvc.listUserSecretKeysByUserGuid(userGuid));
    }

    @ApiOperation("用户离职")
    @DeleteMapping("/users/leaveUserByGuid")
    public String leaveUserByGuid(@ApiParam("用户标识") @RequestParam String userGuid) {
        // Same call as /users/departByGuid. The single-guid departUser returns a value, which ends
        // up in the response.
        return success(accountSvc.departUser(userGuid));
    }

    @ApiOperation("用户离职")
    @DeleteMapping("/users/departByGuid")
    public String departUserByGuid(@ApiParam("用户标识") @RequestParam String userGuid) {
        return success(accountSvc.departUser(userGuid));
    }

    @ApiOperation("获取用户所属再按机构类型筛选的机构")
    @GetMapping("/orgs/getOrgsOfUserById")
    public String getOrgsOfUserById(@ApiParam("用户id") @RequestParam Integer userId,
                                    @ApiParam("Org的查询类型，为空代表不筛选") @RequestParam(required = false) List<Integer> orgTypes) {
        // orgTypes is optional and forwarded as null, which the parameter doc treats as no type
        // filter.
        return success(BeanHelper.copyProperties(accountSvc.listOrgsByUser(userId, orgTypes), OrgDTO.class));
    }

    @ApiOperation("用户退休")
    @PostMapping("/users/retireByGuid")
    public String retireUserByGuid(@ApiParam("用户标识") @RequestParam String userGuid) {
        // Retires one user by guid with no current action; the batch form below takes a list.
        accountSvc.retireUser(userGuid);
        return success();
    }

    @ApiOperation("用户退休")
    @PostMapping("/users/retireByGuids")
    public String retireUserByGuids(@ApiParam("用户标识json数组") @RequestBody List<String> userGuids) {
        accountSvc.retireUser(userGuids);
        return success();
    }

}

/*
 * Checks whether a seller tax number is logged in to the digital e-invoice service and turns the
 * outcome into an open-API result, and separately checks whether an enterprise holds the
 * invoice-issuing permission. alleLoginCheck calls alleLogin, which runs a login check through
 * AllEleServiceHelper, and then hands the response to needAuth or needLogin when the user must
 * act. Both of those build a failure result that carries the login web URL. The isIssueInvoice
 * flag only changes the message text.
 */
package kd.imc.sim.common.helper.allele;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.PermissionEnum;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.constant.allele.AllEleLonType;
import kd.imc.bdm.common.dto.allele.AllEleLoginResponseDTO;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.sim.common.vo.openapi.ResponseVo;

import org.apache.commons.lang3.StringUtils;

/**
 * 开放接口 数电(全电) 帮助类
 *
 */
public class ApiAllEHelper {

   private static final Log log = LogFactory.getLog(ApiAllEHelper.class);


   /**
    * Returns a failure when the login check fails, using a localized default message if the
    * description is blank, when a manual login is required, or when authorisation is required. A
    * session counts as logged in when the login type is AUTO_LOGIN or the account type is anything
    * other than -1.
    */
   public static ApiResult alleLoginCheck(String taxNo, boolean isIssueInvoice) {
      AllEleResponseDTO<AllEleLoginResponseDTO> loginInfo = alleLogin(taxNo);
      if (!loginInfo.getSuccess()) {
         String description = loginInfo.getDescription();
         return ResponseVo.fail(ApiErrCodeEnum.ERROR.getCode(), StringUtils.isBlank(description) ? ResManager.loadKDString("电子税局登录失败","ApiAllEHelper_0","imc-sim-webapi"): description);
      } else if (AllEleLonType.AUTO_LOGIN.equals(loginInfo.getData().getLoginType()) || loginInfo.getData().getEtaxAccountType() != -1) {
         // 无需重新登录
         if (loginInfo.getData().getNeedAuth()) {
            // 需要重新授权
            return needAuth(taxNo, loginInfo, isIssueInvoice);
         }
      } else {
         return needLogin(taxNo, loginInfo, isIssueInvoice);
      }

      // Reached only on the logged-in branch when no authorisation is needed, so null here means
      // nothing has to be done.
      return null;
   }


   /**
    * 全电登录检测请求
    */
   public static AllEleResponseDTO<AllEleLoginResponseDTO> alleLogin(String taxNo) {
      log.info("数电api开票接口检测登录，" + taxNo);
      return AllEleServiceHelper.eleLogin(taxNo, AllEleInterfaceTypeEnum.LOGIN_CHECK);
   }

   /**
    * 数电api开票接口需要登录时的返回结果
    */
   public static ApiResult needLogin(String taxNo, AllEleResponseDTO<AllEleLoginResponseDTO> loginInfo, boolean isIssueInvoice) {
      // 需要重新登录
      log.info("数电api开票接口需要登录，" + taxNo);
      String msg = String.format(ApiErrCodeEnum.ALLE_NOT_LOGIN.getMsg(), taxNo);
      if (isIssueInvoice) {
         // The enum message already holds the tax number and is inserted into a prefix template,
         // so the caller learns both that the request was pushed and why it cannot proceed.
         msg = String.format(ResManager.loadKDString("开票请求已推送，%s","ApiAllEHelper_1","imc-sim-webapi"), msg);
      }
      ApiResult apiResult = ResponseVo.fail(ApiErrCodeEnum.ALLE_NOT_LOGIN.getCode(), msg);
      // The login web URL is returned as data so the client can open it; needAuth does the same
      // under its own error code.
      apiResult.setData(loginInfo.getData().getLoginWebUrl());
      return apiResult;
   }

   /**
    * 数电api开票接口需要认证时的返回结果
    */
   public static ApiResult needAuth(String taxNo, AllEleResponseDTO<AllEleLoginResponseDTO> loginInfo, boolean isIssueInvoice) {
      // 需要重新授权
      log.info("数电api开票接口需要认证，" + taxNo);
      String msg = String.format(ApiErrCodeEnum.ALLE_NOT_AUTH.getMsg(), taxNo);
      if (isIssueInvoice) {
         msg = String.format(ResManager.loadKDString("开票请求已推送，%s","ApiAllEHelper_1","imc-sim-webapi"), msg);
      }
      ApiResult apiResult = ResponseVo.fail(ApiErrCodeEnum.ALLE_NOT_AUTH.getCode(), msg);
      apiResult.setData(loginInfo.getData().getLoginWebUrl());
      return apiResult;
   }

   /**
    * 校验是否拥有开票权限
    *
    * @return false/true
    */
   public static boolean checkIssueInvoicePermission(DynamicObject epInfo) {
      if (epInfo == null) {
         throw new MsgException(ResManager.loadKDString("销方税号不存在","ApiAllEHelper_2","imc-sim-webapi"));
      }
      // 查询是否有拥有开票权限
      QFilter qFilter = new QFilter("epinfo", "=", epInfo.getPkValue()).and("authstate", "=", "1")
            .and("servergroup", "=", PermissionEnum.ISSUE_INVOICE_SERVICE.getPermissionNo());
      // A match needs a record for this enterprise's primary key with authstate "1" and the
      // issue-invoice service group; one matching row is enough.
      if (!QueryServiceHelper.exists("bdm_invoice_permission", qFilter.toArray())) {
         return false;
      }
      return true;
   }
}

/*
 * Unchecked exception that carries a server error code and message as public fields.
 */
package com.android.sensu.medical.net;

/**
 *自定义异常
 */
public class ApiException extends RuntimeException{
   public String code;
   public String msg;

   public ApiException(String code,String msg){
      this.code=code;
      this.msg=msg;
   }

}

/*
 * An error code and message, the value WxBindStateLiveData carries.
 */
package data

class UserInfoEntity(val errorCode: Int, val errorMessage: String)

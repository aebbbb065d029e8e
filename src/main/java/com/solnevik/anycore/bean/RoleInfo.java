package com.solnevik.anycore.bean;

import java.io.Serializable;

/**
 * 角色信息，由渠道的 uploadUserData/uploadPropData 接收
 */
public class RoleInfo implements Serializable {
}

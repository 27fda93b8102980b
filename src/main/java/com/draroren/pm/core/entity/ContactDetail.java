package com.draroren.pm.core.entity;

/** 字段与 Contact 相同 */
public class ContactDetail extends Contact {
}

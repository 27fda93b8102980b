package com.draroren.pm.core.entity;

/** 字段与 Plan 相同 */
public class Schedule extends Plan {
}

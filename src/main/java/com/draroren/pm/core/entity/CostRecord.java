package com.draroren.pm.core.entity;

public class CostRecord {
}

package com.appnext.base.operations.imp;

/**
 * Names an operation; ScheduleBase.hasPendingTask looks for the task of the item whose key is
 * this class's simple name.
 */
public class cdm {
}

/*
 * Pairs a registered task with its notification, which stays null until the task is sent to the
 * background.
 */
package eu.zaldarex.operator.service;

import android.app.Notification;

import eu.zaldarex.operator.task.OperatorTask;

class TaskEntry
{
    public OperatorTask task;
    public Notification notification;
}

/*
 * Pairs a completed task's id with the result it produced.
 */
package eu.zaldarex.operator.service;

class ResultEntry
{
    public int taskId;
    public Object result;
}

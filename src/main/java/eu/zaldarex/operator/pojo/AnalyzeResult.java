/*
 * Holds a directory and a map of named sizes. The total is summed over all map values on each
 * call.
 */
package eu.zaldarex.operator.pojo;

import java.util.HashMap;
import java.util.Map;

public class AnalyzeResult
{
    public long getTotalSize()
    {
        long size = 0;
        for (Map.Entry<String, Long> entry : sizes.entrySet()) {
            size += entry.getValue();
        }
        return size;
    }

    public String dir;
    public HashMap<String, Long> sizes = new HashMap<String, Long>();
}

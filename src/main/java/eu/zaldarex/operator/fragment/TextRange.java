/*
 * Plain holder for a piece of text with its start and end positions.
 */
package eu.zaldarex.operator.fragment;

class TextRange
{
    public int start;
    public int end;
    public String text;
}

/* Stand-in of the framework (stubs/): a topic slot, fired to linked actions. */
package javax.baja.sys;

public class Topic
  extends Slot
{
  Topic(int flags, BFacets facets)
  {
    // This stub drops the flags' facets, unlike framework topics, which keep them.
    super(flags);
  }
}

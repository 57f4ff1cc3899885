/* Stand-in of the framework (stubs/): a component with actions, topics, links, children and a lifecycle. */
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.util.IFuture;

public class BComponent
  extends BComplex
{
  public static Action newAction(int flags, BValue def, BFacets facets) { return new Action(flags, def, facets); }
  public static Action newAction(int flags, BFacets facets) { return new Action(flags, null, facets); }
  public static Topic newTopic(int flags, BFacets facets) { return new Topic(flags, facets); }

  public static final Type TYPE = Sys.loadType(BComponent.class);
  public Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Children
////////////////////////////////////////////////////////////////

  /** Adds a dynamic property; a null name is made unique. */
  public void add(String name, BValue value)
  {
    if (value instanceof BComponent && !((BComponent)value).isParentLegal(this))
      throw new IllegalArgumentException(value.getType() + " is not legal in " + getType());
    if (name == null)
      for (int i = 1; getSlot(name = value.getType().getTypeName() + i) != null; i++);
    addDynamic(name, value);
    if (running && value instanceof BComponent) ((BComponent)value).start();
    if (running && value instanceof BComplex) activateLinks(this);
  }

  /** Links the source's slot to this one's slot, at once. */
  public void linkTo(BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    BLink link = new BLink(source, sourceSlot.getName(), targetSlot.getName());
    add(null, link);
    link.activate();
  }

  public void remove(String name)
  {
    BValue v = get(name);
    if (v instanceof BComponent) ((BComponent)v).stop();
    if (v instanceof BLink) ((BLink)v).deactivate();
    removeDynamic(name);
  }

  /** The child values of a class; an array class stands for its element class. */
  public BValue[] getChildren(Class<?> cls)
  {
    if (cls.isArray()) cls = cls.getComponentType();
    List<BValue> list = new ArrayList<>();
    for (Property p : getPropertiesArray())
      if (cls.isInstance(get(p))) list.add(get(p));
    return list.toArray((BValue[])java.lang.reflect.Array.newInstance(cls, list.size()));
  }

  /** The links this component holds, to its slots. */
  public BLink[] getLinks()
  {
    return (BLink[])getChildren(BLink.class);
  }

  public boolean isParentLegal(BComponent parent) { return true; }

  public boolean isMounted() { return getParent() != null || this instanceof BStation; }

  public String getDisplayName(Context cx) { return getName(); }

  public Object fw(int code) { return null; }

  /** The session this component's station was reached through, or null. */
  public BISession getSession()
  {
    BStation s = Sys.stationOf(this);
    return s == null ? null : s.session;
  }

  public BOrd getNavOrd() { return getOrdInSession(); }

  /** The ord of this component in its station: station:|slot:/a/b. */
  public BOrd getOrdInSession()
  {
    String path = "";
    for (BComplex c = this; c.getParent() != null; c = c.getParent()) path = "/" + c.getName() + path;
    return BOrd.make("station:|slot:" + (path.isEmpty() ? "/" : path));
  }

  /** The slot path of this component in its station: /a/b. */
  public String toPathString() { return getOrdInSession().toString().substring("station:|slot:".length()); }

////////////////////////////////////////////////////////////////
// Actions and topics
////////////////////////////////////////////////////////////////

  public void invoke(Action action, BValue arg, Context cx)
  {
    Runnable exit = Sys.enter(this);
    try { post(action, arg, cx); }
    finally { exit.run(); }
  }

  /** Runs the action at once. */
  public IFuture post(Action action, BValue arg, Context cx)
  {
    // This runs the action on the caller's thread and returns null, unlike Niagara, whose post
    // queues the action to run asynchronously.
    doInvoke(action, arg, cx);
    return null;
  }

  /** Runs the public method do<Name> of the action. */
  public BValue doInvoke(Action action, BValue arg, Context cx)
  {
    String n = "do" + Character.toUpperCase(action.getName().charAt(0)) + action.getName().substring(1);
    for (Method m : getClass().getMethods())
    {
      if (!m.getName().equals(n) || m.getParameterCount() > 1) continue;
      try
      {
        Object r = m.getParameterCount() == 0 ? m.invoke(this) : m.invoke(this, arg);
        return r instanceof BValue ? (BValue)r : null;
      }
      catch (InvocationTargetException e)
      {
        if (e.getCause() instanceof RuntimeException) throw (RuntimeException)e.getCause();
        throw new BajaRuntimeException(e.getCause());
      }
      catch (IllegalAccessException e)
      {
        throw new BajaRuntimeException(e);
      }
    }
    throw new BajaRuntimeException("no method " + n + " on " + getType());
  }

  /**
   * Hands the event to each linked target slot: an action is invoked, a topic
   * fired on. A link held in a composite topic makes its folder fire that topic.
   */
  public void fire(Topic topic, BValue event, Context cx) { fire(topic.getName(), event, cx); }

  private void fire(String name, BValue event, Context cx)
  {
    for (BLink link : new ArrayList<>(knobs))
    {
      if (!link.getSourceSlotName().equals(name)) continue;
      BComplex holder = link.getParent();
      try
      {
        if (!(holder instanceof BComponent))
        {
          ((BComponent)holder.getParent()).fire(holder.getName(), event, cx);
          continue;
        }
        BComponent target = (BComponent)holder;
        Slot slot = target.getSlot(link.getTargetSlotName());
        if (slot instanceof Action) target.invoke((Action)slot, event, cx);
        else if (slot instanceof Topic) target.fire(slot.getName(), event, cx);
      }
      catch (RuntimeException e)
      {
        log.error("fire " + name + " -> " + holder.getName() + "." + link.getTargetSlotName(), e);
      }
    }
  }

  final List<BLink> knobs = new ArrayList<>();

////////////////////////////////////////////////////////////////
// Lifecycle
////////////////////////////////////////////////////////////////

  /** Starts this component, its links and its child components. */
  public void start()
  {
    if (running) return;
    running = true;
    activateLinks(this);
    Runnable exit = Sys.enter(this);
    try
    {
      started();
    }
    catch (Exception e)
    {
      log.error("start " + getName(), e);
    }
    finally
    {
      exit.run();
    }
    for (BValue kid : getChildren(BComponent.class)) ((BComponent)kid).start();
  }

  private static void activateLinks(BComplex c)
  {
    for (Property p : c.getPropertiesArray())
    {
      BValue v = c.get(p);
      if (v instanceof BLink) ((BLink)v).activate();
      else if (v instanceof BComplex && !(v instanceof BComponent)) activateLinks((BComplex)v);
    }
  }

  public void stop()
  {
    if (!running) return;
    for (BValue kid : getChildren(BComponent.class)) ((BComponent)kid).stop();
    running = false;
    try
    {
      stopped();
    }
    catch (Exception e)
    {
      log.error("stop " + getName(), e);
    }
  }

  public boolean isRunning() { return running; }

  public void started() throws Exception {}

  public void stopped() throws Exception {}

  public void lease() {}

  private volatile boolean running;
  private static final Log log = Log.getLog("sys");
}

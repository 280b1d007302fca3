// Stand-in for fantomeventj's IBaseEvent (au.com.fantomdigital.fantomeventj): an event named by its type string, sent by a target.
package au.com.fantomdigital.fantomeventj;

public interface IBaseEvent {
    String getType();

    Object getTarget();
}

// Stand-in for fantomeventj's BaseEvent (au.com.fantomdigital.fantomeventj): holds the event's type and target.
package au.com.fantomdigital.fantomeventj;

public class BaseEvent implements IBaseEvent {
    private final String type;
    private final Object target;

    public BaseEvent(String type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public Object getTarget() {
        return target;
    }
}

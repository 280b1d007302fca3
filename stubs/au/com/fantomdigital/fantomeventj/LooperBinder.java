// Stand-in for fantomeventj's LooperBinder (au.com.fantomdigital.fantomeventj): given each new dispatcher to bind it to a looper.
package au.com.fantomdigital.fantomeventj;

public interface LooperBinder {
    void bind(EventDispatcher eventDispatcher);
}

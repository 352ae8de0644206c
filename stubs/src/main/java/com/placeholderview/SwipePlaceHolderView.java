package com.placeholderview;

// Replacement for the vendored PlaceHolderView SwipePlaceHolderView: a stack of swipe cards built
// from resolver objects. Each card is inflated from its class's @Layout, its @View fields are set
// and its @Resolve method is called; the top card can be dragged (or swiped by doSwipe) off to the
// right (@SwipeIn) or left (@SwipeOut). Usable from layouts.

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.placeholderview.annotations.Layout;
import com.placeholderview.annotations.Resolve;
import com.placeholderview.annotations.swipe.SwipeCancelState;
import com.placeholderview.annotations.swipe.SwipeIn;
import com.placeholderview.annotations.swipe.SwipeInState;
import com.placeholderview.annotations.swipe.SwipeOut;
import com.placeholderview.annotations.swipe.SwipeOutState;
import com.placeholderview.listeners.ItemRemovedListener;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SwipePlaceHolderView extends FrameLayout {

    private static final long ANIM_DURATION = 300;

    /** The cards in the stack, top first. */
    private final List<Card> cards = new ArrayList<>();
    private final List<ItemRemovedListener> itemRemovedListeners = new ArrayList<>();
    private final SwipeViewBuilder builder = new SwipeViewBuilder();
    private int displayViewCount = 20;
    private float widthSwipeDistFactor = 3;
    private float heightSwipeDistFactor = 3;
    private SwipeDecor decor = new SwipeDecor();
    private int touchSlop;
    private float downX;
    private float downY;
    private boolean dragging;
    /** -1 left zone, 1 right zone, 0 neither, for the drag in progress. */
    private int zone;
    private boolean buttonSwipeRunning;

    public SwipePlaceHolderView(Context context) {
        super(context);
        init();
    }

    public SwipePlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipePlaceHolderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public SwipeViewBuilder getBuilder() {
        return builder;
    }

    /** Appends a card for the resolver at the bottom of the stack. */
    public <T> SwipePlaceHolderView addView(T resolver) {
        cards.add(new Card(resolver));
        layoutCards();
        return this;
    }

    /** Swipes the top card away, to the right when swipeIn is true; ignored during such a swipe. */
    public void doSwipe(boolean swipeIn) {
        if (buttonSwipeRunning || cards.isEmpty()) {
            return;
        }
        buttonSwipeRunning = true;
        swipe(cards.get(0), swipeIn, new Runnable() {
            @Override
            public void run() {
                buttonSwipeRunning = false;
            }
        });
    }

    public void addItemRemoveListener(ItemRemovedListener listener) {
        itemRemovedListeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (cards.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                zone = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > touchSlop) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cards.isEmpty()) {
            return false;
        }
        Card top = cards.get(0);
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                zone = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                top.frame.setTranslationX(dx);
                top.frame.setTranslationY(dy);
                top.frame.setRotation(20 * dx / getWidth());
                int newZone = pastThreshold(dx, dy) ? (dx >= 0 ? 1 : -1) : 0;
                if (newZone != zone) {
                    zone = newZone;
                    if (zone != 0) {
                        call(top.resolver, zone > 0 ? SwipeInState.class : SwipeOutState.class);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (pastThreshold(dx, dy)) {
                    swipe(top, dx >= 0, null);
                } else {
                    call(top.resolver, SwipeCancelState.class);
                    top.frame.animate().translationX(0).translationY(0).rotation(0).setDuration(ANIM_DURATION);
                }
                zone = 0;
                return true;
        }
        return false;
    }

    private boolean pastThreshold(float dx, float dy) {
        return Math.abs(dx) >= getResources().getDisplayMetrics().widthPixels / widthSwipeDistFactor
                || Math.abs(dy) >= getResources().getDisplayMetrics().heightPixels / heightSwipeDistFactor;
    }

    /**
     * Takes the card out of the stack and calls its @SwipeIn or @SwipeOut (which may add the same
     * resolver again), then animates its view away and tells the listeners.
     */
    private void swipe(Card card, boolean swipeIn, final Runnable onEnd) {
        cards.remove(card);
        call(card.resolver, swipeIn ? SwipeIn.class : SwipeOut.class);
        layoutCards();
        final View frame = card.frame;
        frame.bringToFront();
        frame.setClickable(false);
        float distance = (swipeIn ? 1.5f : -1.5f) * Math.max(getWidth(), frame.getWidth());
        frame.animate().translationX(distance).rotation(swipeIn ? 30 : -30).setDuration(ANIM_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(frame);
                        if (onEnd != null) {
                            onEnd.run();
                        }
                        for (ItemRemovedListener listener : new ArrayList<>(itemRemovedListeners)) {
                            listener.onItemRemoved(cards.size());
                        }
                    }
                });
    }

    /** Binds the cards that entered the shown window and stacks the shown ones, top card on top. */
    private void layoutCards() {
        int shown = Math.min(cards.size(), displayViewCount);
        for (int i = 0; i < shown; i++) {
            Card card = cards.get(i);
            if (card.frame == null) {
                bind(card);
            }
            LayoutParams params = (LayoutParams) card.frame.getLayoutParams();
            params.topMargin = decor.paddingTop * i;
            card.frame.setLayoutParams(params);
            card.frame.setScaleX(1 - i * decor.relativeScale);
            card.frame.setScaleY(1 - i * decor.relativeScale);
        }
        for (int i = shown - 1; i >= 0; i--) {
            cards.get(i).frame.bringToFront();
        }
    }

    private void bind(Card card) {
        Class<?> type = card.resolver.getClass();
        FrameLayout frame = new FrameLayout(getContext());
        // Clickable so that taps on a card never reach the cards under it.
        frame.setClickable(true);
        LayoutInflater.from(getContext()).inflate(type.getAnnotation(Layout.class).value(), frame, true);
        try {
            for (Field field : type.getDeclaredFields()) {
                com.placeholderview.annotations.View view = field.getAnnotation(com.placeholderview.annotations.View.class);
                if (view != null) {
                    field.setAccessible(true);
                    field.set(card.resolver, frame.findViewById(view.value()));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        LayoutParams params = new LayoutParams(decor.viewWidth > 0 ? decor.viewWidth : LayoutParams.MATCH_PARENT,
                decor.viewHeight > 0 ? decor.viewHeight : LayoutParams.MATCH_PARENT, decor.viewGravity);
        super.addView(frame, 0, params);
        card.frame = frame;
        call(card.resolver, Resolve.class);
    }

    /** Calls the resolver's methods carrying the annotation (they may be private). */
    private static void call(Object resolver, Class<? extends Annotation> annotation) {
        for (Method method : resolver.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(annotation)) {
                method.setAccessible(true);
                try {
                    method.invoke(resolver);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static final class Card {
        final Object resolver;
        FrameLayout frame;

        Card(Object resolver) {
            this.resolver = resolver;
        }
    }

    public class SwipeViewBuilder {

        /** How many cards of the stack are drawn at once. */
        public SwipeViewBuilder setDisplayViewCount(int count) {
            displayViewCount = count;
            layoutCards();
            return this;
        }

        /** A swipe needs a vertical drag of the screen height divided by this. */
        public SwipeViewBuilder setHeightSwipeDistFactor(float factor) {
            heightSwipeDistFactor = factor;
            return this;
        }

        /** A swipe needs a horizontal drag of the screen width divided by this. */
        public SwipeViewBuilder setWidthSwipeDistFactor(float factor) {
            widthSwipeDistFactor = factor;
            return this;
        }

        public SwipeViewBuilder setSwipeDecor(SwipeDecor swipeDecor) {
            decor = swipeDecor;
            return this;
        }
    }
}

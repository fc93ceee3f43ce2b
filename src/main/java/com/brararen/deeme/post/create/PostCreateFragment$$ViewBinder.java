/*
 * Binds the views of PostCreateFragment's layout to its fields and wires its buttons to its
 * handler methods through ButterKnife's Finder. bind looks up each id as required, so a layout
 * missing one of these ids fails with an error whose text names the field or method; castView then
 * converts the view to the field's type. Each click goes through a DebouncingOnClickListener,
 * which drops rapid repeated clicks. unbind only nulls the fields; the listeners set on the views
 * stay attached.
 */
package com.brararen.deeme.post.create;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brararen.deeme.R;

public class PostCreateFragment$$ViewBinder<T extends PostCreateFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gesture_handler, "field 'gestureHandler'");
    target.gestureHandler = finder.castView(view, R.id.gesture_handler, "field 'gestureHandler'");
    view = finder.findRequiredView(source, R.id.edit_post_text, "field 'postEditText'");
    target.postEditText = finder.castView(view, R.id.edit_post_text, "field 'postEditText'");
    view = finder.findRequiredView(source, R.id.layout_icons_pager, "field 'iconsPager'");
    target.iconsPager = finder.castView(view, R.id.layout_icons_pager, "field 'iconsPager'");
    view = finder.findRequiredView(source, R.id.layout_icons, "field 'iconsLayout'");
    // iconsLayout is a plain View field, so it is assigned without a cast.
    target.iconsLayout = view;
    view = finder.findRequiredView(source, R.id.icon_pack_name_text, "field 'iconPackName'");
    target.iconPackName = finder.castView(view, R.id.icon_pack_name_text, "field 'iconPackName'");
    view = finder.findRequiredView(source, R.id.pager_indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.pager_indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.post_surface_view_holder, "field 'frameLayout'");
    target.frameLayout = finder.castView(view, R.id.post_surface_view_holder, "field 'frameLayout'");
    view = finder.findRequiredView(source, R.id.button_open_icons, "field 'iconSelectButton' and method 'onOpenIcons'");
    target.iconSelectButton = finder.castView(view, R.id.button_open_icons, "field 'iconSelectButton'");
    // The same looked-up view both fills the field and receives the click handler, so one id
    // serves both bindings.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOpenIcons();
      }
    });
    view = finder.findRequiredView(source, R.id.button_change_text_color, "field 'changeTextColorButton' and method 'onChangeTextColor'");
    target.changeTextColorButton = finder.castView(view, R.id.button_change_text_color, "field 'changeTextColorButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeTextColor();
      }
    });
    // The buttons from here on are bound only for clicks; the fragment keeps no field for them.
    view = finder.findRequiredView(source, R.id.button_close, "method 'onClose'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    view = finder.findRequiredView(source, R.id.button_close_icons, "method 'onCloseIcons'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseIcons();
      }
    });
    view = finder.findRequiredView(source, R.id.button_save, "method 'onSave'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSave();
      }
    });
    view = finder.findRequiredView(source, R.id.button_change_font, "method 'onChangeFont'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeFont();
      }
    });
    view = finder.findRequiredView(source, R.id.button_recipients, "method 'onSend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSend();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing these lets the fragment drop its views; the list must match the fields assigned in
    // bind.
    target.gestureHandler = null;
    target.postEditText = null;
    target.iconsPager = null;
    target.iconsLayout = null;
    target.iconPackName = null;
    target.indicator = null;
    target.frameLayout = null;
    target.iconSelectButton = null;
    target.changeTextColorButton = null;
  }
}

package com.dorbetor.intecom.vtc.cusView;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewUnderline extends TextView {

   protected boolean updating = false;

   public TextViewUnderline(Context context, AttributeSet attrs) {
      super(context, attrs);

      init();
   }

   /**
    * The final call covers text set from XML attributes before the watcher existed.
    */
   private void init() {
      addTextChangedListener(new TextWatcher() {
         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            applyUnderline();
         }
      });

      applyUnderline();
   }

   /**
    * Rewrites the text as a SpannableString of its own plain string underlined from end to end, so
    * any other spans are dropped.
    */
   private void applyUnderline() {
      // guards against re-entry, since setText triggers the text watcher again
      if (!updating) {
         updating = true;

         SpannableString content = getSpannableString();

         super.setText(content, BufferType.SPANNABLE);

         updating = false;
      }
   }

   private SpannableString getSpannableString() {
      CharSequence content = getText();

      SpannableString spannable = new SpannableString(content.toString());
      spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);

      return spannable;
   }

}

package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

import resources.TextAppearance;
import resources.TextAppearanceFontCallback;

public class m_2 {
   /**
    * Held weakly so this helper never keeps its delegate alive; every read must allow get() to
    * return null.
    */
   private WeakReference e;
   private final TextAppearanceFontCallback b;
   private final TextPaint a;
   // cached width of the last measured text
   private float c;
   // true when the cached width has to be measured again
   private boolean d;
   private TextAppearance f;

   public m_2(m_2.b_2 delegate) {
      // Flag 1 is Paint.ANTI_ALIAS_FLAG.
      this.a = new TextPaint(1);
      this.b = new TextAppearanceFontCallback() {
         @Override
         public void onFontRetrievalFailed(int reason) {
            m_2.this.d = true;
            m_2.b_2 current = (m_2.b_2)m_2.this.e.get();
            if (current != null) {
               current.a();
            }

         }

         @Override
         public void onFontRetrieved(Typeface typeface, boolean synchronous) {
            // Only asynchronous results need handling here; h already marks the width stale and
            // notifies after applying an appearance.
            if (!synchronous) {
               m_2.this.d = true;
               m_2.b_2 current = (m_2.b_2)m_2.this.e.get();
               if (current != null) {
                  current.a();
               }
            }

         }
      };
      this.d = true;
      // Starts as an empty reference so e is never null before g runs.
      this.e = new WeakReference((Object)null);
      this.g(delegate);
   }

   private float c(CharSequence text) {
      float width;
      if (text == null) {
         width = 0.0F;
      } else {
         width = this.a.measureText(text, 0, text.length());
      }

      return width;
   }

   public TextAppearance d() {
      return this.f;
   }

   public TextPaint e() {
      return this.a;
   }

   /**
    * While the width is clean, the cached value is returned even for a different text, until
    * i(true) or a new appearance marks it stale.
    */
   public float f(String text) {
      float width;
      if (!this.d) {
         width = this.c;
      } else {
         width = this.c(text);
         this.c = width;
         this.d = false;
      }

      return width;
   }

   public void g(m_2.b_2 delegate) {
      this.e = new WeakReference(delegate);
   }

   public void h(TextAppearance appearance, Context context) {
      // Passing the same instance again does nothing, so changes made inside that object need j or
      // i.
      if (this.f != appearance) {
         this.f = appearance;
         if (appearance != null) {
            appearance.updateMeasureState(context, this.a, this.b);
            m_2.b_2 delegate = (m_2.b_2)this.e.get();
            if (delegate != null) {
               // The delegate's state goes into the paint before updateDrawState runs on it.
               this.a.drawableState = delegate.getState();
            }

            appearance.updateDrawState(context, this.a, this.b);
            this.d = true;
         }

         // Also notifies when the appearance is cleared to null, though the paint keeps its
         // earlier settings.
         m_2.b_2 current = (m_2.b_2)this.e.get();
         if (current != null) {
            current.a();
            current.onStateChange(current.getState());
         }
      }

   }

   public void i(boolean dirty) {
      this.d = dirty;
   }

   public void j(Context context) {
      // Requires a non-null appearance from an earlier call to h.
      this.f.updateDrawState(context, this.a, this.b);
   }

   public interface b_2 {
      int[] getState();

      void a();

      boolean onStateChange(int[] state);
   }
}

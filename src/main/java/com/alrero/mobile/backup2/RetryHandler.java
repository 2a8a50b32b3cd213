package com.alrero.mobile.backup2;

import com.codename1.g.e_2;
import com.codename1.g.n;
import com.codename1.q.b.a_2;

public class RetryHandler implements com.codename1.q.b.b_2 {

	@Override
	public void a(a_2 ctx) {
		if (com.codename1.g.e_2.class.isAssignableFrom(ctx.g().getClass())) {
			e_2 c = ((n)ctx).a();
			if (!c.R() && c.n() != 308)  {

				int remain = c.Q();
				if (remain> 0) {
					remain--;
					c.b(remain);
					c.r();
				}
				else {
					c.g();
				}
			}
		}
	}

}

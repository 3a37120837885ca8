// Stand-in for Google Play services Tasks (not served; minified as c.d.a.b.d.c_2 =
// OnCompleteListener): told when a task (h_2) completes.
package c.d.a.b.d;

public interface c_2<T> {

    void a(h_2<T> task);
}

package za.co.tellalix.mlm.app.services;

public class Dummy
{
    static {
        System.loadLibrary("wesdll"); // Load native library at runtime
                       // wesdll.dll (Windows) or libwesdll.so (Unixes)
    }
    // Native methods implemented in the wesdll library
    public native int add(int a, int b);
    public native void print();
    
    public int myAdd(int a,int b)
    {
    	return add(a,b);
    }
    
   @Override
   public void finalize()
    {
    	 System.out.println("A garbage collected");
    }
}

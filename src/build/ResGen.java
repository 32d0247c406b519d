public class ResGen { public static void main(String[] a) {} }

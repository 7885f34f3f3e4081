package app.core;

import torrevo.KeyData;
import torrevo.RecordVersion;

import observers.Observer;
import app.rx.SingleObserver;
import app.task.Task;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Trace;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.appcompat.widget.q;
import androidx.appcompat.widget.w0_2;

import com.google.crypto.tink.shaded.protobuf.I_2;
import com.google.crypto.tink.shaded.protobuf.Y_2;
import com.google.crypto.tink.shaded.protobuf.z_2;

import app.numeric.AuthSession;
import app.numeric.CurveParams;
import app.numeric.FieldElement;
import app.numeric.FieldValue;
import app.numeric.FixedPointCache;
import app.numeric.NumberField;
import app.numeric.ParamSet;
import app.numeric.Transform;
import app.numeric.ValueCache;

import app.options.ConnectionOptions;
import app.mapping.CurveMapping;
import app.mapping.MappedPointCache;

import app.util.AppLog;
import app.util2.Event;
import app.util2.EventSource;
import app.connection2.LogWriter;
import app.functional.Function2;
import app.functional.ErrorHandler;
import app.state.SharedStates;
import app.concurrent.ExecutorUtil;
import app.social.ContinuityDiscoveryManager;
import app.device4.PrivacyMask;
import app.reactive.CompositeException;
import app.db.LogDbHelper;
import app.keys.InternalKeyManager;
import app.keys.KeyFormatFactory;
import app.text.TextUtil;
import app.algorithm.AlgorithmUtils;
import serialization.DepthMode;
import app.tracker.AnalyticsTracker;
import app.sender.LogSender;
import app.config.TrackerConfig;
import app.resource.ResourceReleaser;
import app.bytes.ByteArrayUtils;
import app.operators.DelayedTask;
import app.observers.CallbackSet;
import app.observers.DisposableReference;
import app.single.ErrorResumeObserver;
import app.queue.LinkedNode;
import app.fusion.SimpleQueue;
import continuity.ContinuityAdapter;
import continuity.core.ChannelHolder;
import continuity.core.ExecutorReleaseTask;
import continuity.core.PropertyMap;
import disposables.Disposable;

import java.io.CharConversionException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class AttachAction
  implements Observer, SimpleQueue, Transform, CurveMapping
{
  // selects which of the merged behaviours this instance performs
  public final int kind;
  /**
   * The meaning of primary and secondary depends entirely on kind, and one constructor stores its
   * first object in secondary, so check the constructor used before reading either slot.
   */
  public Object primary;
  public Object secondary;
  
  /**
   * The byte argument only selects this overload and is never read; kind 13 gets a lock object,
   * kind 24 an empty queue, and any other kind the two hex lookup tables.
   */
  public AttachAction(byte paramByte, int paramInt)
  {
    this.kind = paramInt;
    switch (paramInt)
    {
    case 13: 
      // Any plain object works here, because sendMessage synchronizes on whatever primary holds.
      this.primary = new Object();
      return;
    case 24: 
      // Both queue ends start at the same empty sentinel node, so isEmpty is true and poll returns
      // null until the first offer links a node after it.
      AtomicReference localAtomicReference = new AtomicReference();
      this.primary = localAtomicReference;
      this.secondary = new AtomicReference();
      LinkedNode localLinkedNode = new LinkedNode();
      ((AtomicReference)this.secondary).lazySet(localLinkedNode);
      localAtomicReference.getAndSet(localLinkedNode);
      return;
    default: 
      // The forward alphabet: the position of each entry is the digit value it stands for.
      this.primary = new byte[] { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102 };
      // The reverse table is indexed by character code, so it covers codes 0 to 127.
      this.secondary = new byte[128];
      paramInt = 0;
      while (paramInt < ((byte[])this.secondary).length)
      {
        ((byte[])this.secondary)[paramInt] = -1;
        paramInt += 1;
      }
      paramInt = 0;
      while (paramInt < ((byte[])this.primary).length)
      {
        ((byte[])this.secondary)[((byte[])this.primary)[paramInt]] = ((byte)paramInt);
        paramInt += 1;
      }
      // upper-case hex digits decode like the lower-case ones
      ((byte[])this.secondary)[65] = ((byte)((byte[])this.secondary)[97]);
      ((byte[])this.secondary)[66] = ((byte)((byte[])this.secondary)[98]);
      ((byte[])this.secondary)[67] = ((byte)((byte[])this.secondary)[99]);
      ((byte[])this.secondary)[68] = ((byte)((byte[])this.secondary)[100]);
      ((byte[])this.secondary)[69] = ((byte)((byte[])this.secondary)[101]);
      ((byte[])this.secondary)[70] = ((byte)((byte[])this.secondary)[102]);
      return;
    }
  }
  
  /**
   * Sets only kind, so primary and secondary stay null until assigned.
   */
  public AttachAction(char paramChar, int paramInt)
  {
    this.kind = paramInt;
  }
  
  /**
   * The argument order is crossed: the first object lands in secondary and the second in primary,
   * unlike the four-argument constructor.
   */
  public AttachAction(int paramInt, Object paramObject1, Object paramObject2)
  {
    this.kind = paramInt;
    this.secondary = paramObject1;
    this.primary = paramObject2;
  }
  
  /**
   * Kind 29 keeps the options in primary and wraps the field value converted from their BigInteger
   * payload in secondary; the default transform case reads the K of this wrapper as its scale
   * factor when this instance is passed as the mapping.
   */
  public AttachAction(NumberField paramNumberField, ConnectionOptions paramConnectionOptions)
  {
    this.kind = 29;
    this.primary = paramConnectionOptions;
    this.secondary = new w0_2(8, paramNumberField.fromBigInteger((BigInteger)paramConnectionOptions.payload));
  }
  
  /**
   * The boolean only selects this overload; the objects are stored in the order given.
   */
  public AttachAction(Object paramObject1, Object paramObject2, int paramInt, boolean paramBoolean)
  {
    this.kind = paramInt;
    this.primary = paramObject1;
    this.secondary = paramObject2;
  }
  
  /**
   * Kind 2 is the local log store; the constructor opens the database, makes sure the table exists
   * and purges old rows before any insertLog or queryLogs call.
   */
  public AttachAction(Context paramContext)
  {
    this.kind = 2;
    SQLiteOpenHelper localSQLiteOpenHelper = new LogDbHelper(paramContext, "SamsungAnalytics.db", null, 1);
    // This one queue is reused and refilled by each queryLogs call.
    this.secondary = new LinkedBlockingQueue();
    this.primary = localSQLiteOpenHelper;
    localSQLiteOpenHelper.getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS logs_v2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp INTEGER, logtype TEXT, data TEXT)");
    // Rows whose timestamp is at most now minus 5 days are deleted: 5 × 86,400,000 = 432,000,000
    // ms before the current time, on each construction.
    localSQLiteOpenHelper.getWritableDatabase().delete("logs_v2", "timestamp <= ?", new String[] {String.valueOf(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5L))});
  }
  
  public AttachAction(Application paramApplication, TrackerConfig paramTrackerConfig)
  {
    this.kind = 4;
    this.primary = paramApplication;
    this.secondary = paramTrackerConfig;
    // Calling getClass makes a null config fail here with a NullPointerException instead of on a
    // later use.
    paramTrackerConfig.getClass();
  }
  
  public AttachAction(InternalKeyManager paramInternalKeyManager, Class paramClass)
  {
    this.kind = 1;
    // Void is let through even when the key manager has no factory for it.
    if ((!((Map)paramInternalKeyManager.primitiveFactories).keySet().contains(paramClass)) && (!Void.class.equals(paramClass))) {
      throw new IllegalArgumentException("Given internalKeyMananger " + paramInternalKeyManager.toString() + " does not support primitive class " + paramClass.getName());
    }
    this.primary = paramInternalKeyManager;
    this.secondary = paramClass;
  }
  
  /**
   * Kind 6 stores a SharedPreferences.Editor in primary and any other kind stores the
   * SharedPreferences itself; readKeyset casts primary to SharedPreferences, so it works only on
   * the non-6 form.
   */
  public AttachAction(int paramInt, Context paramContext, String paramString)
  {
    this.kind = paramInt;
    switch (paramInt)
    {
    case 6: 
      this.secondary = paramString;
      this.primary = paramContext.getApplicationContext().getSharedPreferences("TOKEN_STORAGE", 0).edit();
      return;
    default: 
      this.secondary = paramString;
      this.primary = paramContext.getApplicationContext().getSharedPreferences("TOKEN_STORAGE", 0);
      return;
    }
  }
  
  /**
   * Kind 11 starts with an empty map in secondary and the shared default state in primary.
   */
  public AttachAction(ChannelHolder paramChannelHolder)
  {
    this.kind = 11;
    new ConcurrentHashMap();
    new HashMap();
    this.secondary = new HashMap();
    this.primary = SharedStates.DEFAULT_STATE;
  }
  
  /**
   * Kind 0 attaches a text watcher to the edit text and installs one shared editable factory on
   * it.
   */
  public AttachAction(q paramEditText)
  {
    this.kind = 0;
    this.primary = paramEditText;
    EmojiWatcher localEmojiTextWatcher = new EmojiWatcher(paramEditText);
    this.secondary = localEmojiTextWatcher;
    paramEditText.addTextChangedListener(localEmojiTextWatcher);
    // Double-checked creation under the lock, so concurrent constructions publish a single factory
    // instance.
    if (EmojiEditableFactory.INSTANCE == null) {
      synchronized (EmojiEditableFactory.LOCK)
      {
        if (EmojiEditableFactory.INSTANCE == null)
        {
          EmojiEditableFactory localEmojiEditableFactory = new EmojiEditableFactory();
          try
          {
            // The class is loaded without being initialized; if the lookup throws, the error is
            // swallowed and the factory is still published with editableClass left unset.
            EmojiEditableFactory.editableClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, EmojiEditableFactory.class.getClassLoader());
          }
          catch (Throwable localThrowable) {}
          EmojiEditableFactory.INSTANCE = localEmojiEditableFactory;
        }
      }
    }
    paramEditText.setEditableFactory(EmojiEditableFactory.INSTANCE);
  }
  
  /**
   * Kind 10 builds one analytics event: primary holds its property map with the event id under
   * "en" and an optional page under "pn", and secondary collects custom dimensions for put2 and
   * sendLog.
   */
  public AttachAction(String paramString1, String paramString2)
  {
    this.kind = 10;
    PropertyMap localPropertyMap = new PropertyMap();
    localPropertyMap.values = new HashMap();
    this.primary = localPropertyMap;
    this.secondary = new ArrayMap(4);
    // An empty id only logs a warning; the value is still stored under "en", so sendLog sees the
    // key as present.
    if (TextUtils.isEmpty(paramString1)) {
      AlgorithmUtils.warn("Failure to build Log : Event id cannot be null");
    }
    localPropertyMap.putProperty("en", paramString1);
    if (!TextUtils.isEmpty(paramString2)) {
      localPropertyMap.putProperty("pn", paramString2);
    }
  }
  
  /**
   * Allocates a buffer of the requested size into secondary and wraps that same array in primary;
   * kind 16 uses one protobuf class and any other kind the shaded one.
   */
  public AttachAction(int paramInt1, int paramInt2)
  {
    this.kind = paramInt2;
    switch (paramInt2)
    {
    case 16: 
      byte[] arrayOfByte1 = new byte[paramInt1];
      this.secondary = arrayOfByte1;
      this.primary = new com.google.protobuf.q(arrayOfByte1, paramInt1);
      return;
    default: 
      byte[] arrayOfByte2 = new byte[paramInt1];
      this.secondary = arrayOfByte2;
      this.primary = new com.google.crypto.tink.shaded.protobuf.n_2(arrayOfByte2, paramInt1);
      return;
    }
  }
  
  // rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable)
    throws T
  {
    // The cast to T is erased at run time, so a checked exception escapes undeclared; the
    // RuntimeException return type only lets callers write throw sneakyThrow(...), and the method
    // never returns normally.
    throw (T)paramThrowable;
  }
  
  @Override
  public AuthSession transform(AuthSession paramAuthSession)
  {
    // Kind 25 builds a comb lookup table, kind 26 a scaled copy of a parameter set, and every
    // other kind a single mapped point; each case reuses the incoming object when it already fits.
    switch (this.kind)
    {
    case 25: 
    {
      CurveParams localCurveParams = (CurveParams)this.primary;
      FixedPointCache localFixedPointCache;
      if ((paramAuthSession instanceof FixedPointCache)) {
        localFixedPointCache = (FixedPointCache)paramAuthSession;
      } else {
        localFixedPointCache = null;
      }
      // The bit count comes from the order when one is set and otherwise from the field size plus
      // one.
      BigInteger localBigInteger = localCurveParams.order;
      int i;
      if (localBigInteger == null) {
        i = localCurveParams.fieldSize() + 1;
      } else {
        i = localBigInteger.bitLength();
      }
      int j;
      // Wider tables pay off above 250 bits: j = 6 gives k = 64 entries, otherwise j = 5 gives 32.
      if (i > 250) {
        j = 6;
      } else {
        j = 5;
      }
      int k = 1 << j;
      // An existing cache whose table has at least k entries is returned unchanged, so repeated
      // calls do no work.
      if (localFixedPointCache != null)
      {
        ValueCache localValueCache = localFixedPointCache.lookupTable;
        if ((localValueCache != null) && (localValueCache.size() >= k)) {
          return localFixedPointCache;
        }
      }
      // The bit count becomes the number of columns, rounded up: a 256-bit order with j = 6 gives
      // (256 + 5) / 6 = 43.
      i = (i + j - 1) / j;
      FieldElement[] arrayOfFieldElement1 = new FieldElement[j + 1];
      arrayOfFieldElement1[0] = ((FieldElement)this.secondary);
      int m = 1;
      while (m < j)
      {
        // Each element is the previous one multiplied by 2 to the column count, so element m is
        // the base times 2^(m·i).
        arrayOfFieldElement1[m] = arrayOfFieldElement1[(m - 1)].timesPow2(i);
        m += 1;
      }
      // The extra slot j holds element 0 minus element 1 and is kept as the cache offset.
      arrayOfFieldElement1[j] = arrayOfFieldElement1[0].subtract(arrayOfFieldElement1[1]);
      localCurveParams.normalizeAll(arrayOfFieldElement1, 0, j + 1, null);
      FieldElement[] arrayOfFieldElement2 = new FieldElement[k];
      arrayOfFieldElement2[0] = arrayOfFieldElement1[0];
      m = j - 1;
      while (m >= 0)
      {
        FieldElement localFieldElement = arrayOfFieldElement1[m];
        // Working from the highest element down, each entry with bit m set (and no lower bits) is
        // the entry without that bit plus element m; entry 0 is element 0, so entry 5 becomes
        // element 0 + element 0 + element 2.
        int i1 = 1 << m;
        int n = i1;
        while (n < k)
        {
          arrayOfFieldElement2[n] = arrayOfFieldElement2[(n - i1)].add(localFieldElement);
          n += (i1 << 1);
        }
        m -= 1;
      }
      localCurveParams.normalizeAll(arrayOfFieldElement2, 0, k, null);
      localFixedPointCache = new FixedPointCache();
      localFixedPointCache.offset = null;
      localFixedPointCache.lookupTable = null;
      localFixedPointCache.width = -1;
      // The cache is filled only after both arrays are normalized, and it records the table, the
      // offset and the width j that the reuse check compares against.
      localFixedPointCache.lookupTable = localCurveParams.createLookupTable(arrayOfFieldElement2, k);
      localFixedPointCache.offset = arrayOfFieldElement1[j];
      localFixedPointCache.width = j;
      return localFixedPointCache;
    }
    case 26: 
    {
      ParamSet localParamSet1;
      if ((paramAuthSession instanceof ParamSet)) {
        localParamSet1 = (ParamSet)paramAuthSession;
      } else {
        localParamSet1 = null;
      }
      ParamSet localParamSet2 = (ParamSet)this.primary;
      int i = localParamSet2.width;
      int j = localParamSet2.points.length;
      // A cached set is reused only when it is at least as wide and both its point and
      // negated-point arrays hold at least as many entries as the source.
      if ((localParamSet1 != null) && (localParamSet1.width >= i) && (localParamSet1.points != null) && (localParamSet1.points.length >= j) && (localParamSet1.negatedPoints != null) && (localParamSet1.negatedPoints.length >= j))
      {
        // A positive countdown is decremented on each reuse and stays at zero once it reaches it.
        if (localParamSet1.countdown > 0) {
          localParamSet1.countdown -= 1;
        }
        return localParamSet1;
      }
      localParamSet1 = new ParamSet();
      localParamSet1.countdown = localParamSet2.countdown;
      // Every source point, and the doubled point when present, is scaled by the K of the wrapper
      // in secondary, so this kind needs that wrapper there.
      FieldElement localFieldElement = ((ParamSet)this.primary).doubledPoint;
      if (localFieldElement != null) {
        localParamSet1.doubledPoint = localFieldElement.scale((FieldValue)((w0_2)this.secondary).K);
      }
      FieldElement[] arrayOfFieldElement1 = ((ParamSet)this.primary).points;
      int k = arrayOfFieldElement1.length;
      FieldElement[] arrayOfFieldElement2 = new FieldElement[k];
      for (int m = 0; m < arrayOfFieldElement1.length; m++) {
        arrayOfFieldElement2[m] = arrayOfFieldElement1[m].scale((FieldValue)((w0_2)this.secondary).K);
      }
      localParamSet1.points = arrayOfFieldElement2;
      localParamSet1.width = i;
      FieldElement[] arrayOfFieldElement3 = new FieldElement[k];
      int m = 0;
      while (m < k)
      {
        // Negations are stored beside the points so later lookups can take either sign without
        // computing it.
        arrayOfFieldElement3[m] = arrayOfFieldElement2[m].negate();
        m += 1;
      }
      localParamSet1.negatedPoints = arrayOfFieldElement3;
      return localParamSet1;
    }
    case 27: 
    case 28: 
    default: 
    {
      // The mapping in primary is cast back to this class and its secondary wrapper supplies the
      // scale, so the mapping must be a kind-29 instance or another one holding such a wrapper.
      CurveMapping localCurveMapping = (CurveMapping)this.primary;
      MappedPointCache localMappedPointCache;
      if ((paramAuthSession instanceof MappedPointCache)) {
        localMappedPointCache = (MappedPointCache)paramAuthSession;
      } else {
        localMappedPointCache = null;
      }
      // The mapping is compared by identity, so a cache built for a different mapping object is
      // rebuilt even when its values are equal.
      if ((localMappedPointCache == null) || (localMappedPointCache.mapping != localCurveMapping) || (localMappedPointCache.mappedPoint == null))
      {
        w0_2 localScaleMap = (w0_2)((AttachAction)localCurveMapping).secondary;
        FieldElement localFieldElement = ((FieldElement)this.secondary).scale((FieldValue)localScaleMap.K);
        localMappedPointCache = new MappedPointCache();
        localMappedPointCache.mapping = localCurveMapping;
        localMappedPointCache.mappedPoint = localFieldElement;
      }
      return localMappedPointCache;
    }
    }
  }
  
  @Override
  public void onSubscribe(Disposable paramDisposable)
  {
    // Kinds 14 and 21 only store the disposable once into the reference held in primary; every
    // other kind forwards it to the observer in primary.
    switch (this.kind)
    {
    case 15: 
    case 16: 
    case 17: 
    case 18: 
    default: 
      ((Observer)this.primary).onSubscribe(paramDisposable);
      return;
    case 14: 
      ResourceReleaser.setOnce((AtomicReference)this.primary, paramDisposable);
      return;
    case 19: 
      ((Observer)this.primary).onSubscribe(paramDisposable);
      return;
    case 20: 
      ((Observer)this.primary).onSubscribe(paramDisposable);
      return;
    case 21: 
      ResourceReleaser.setOnce((DisposableReference)this.primary, paramDisposable);
      return;
    case 22: 
      ((Observer)this.primary).onSubscribe(paramDisposable);
      return;
    }
  }
  
  @Override
  public void onNext(Object paramObject)
  {
    switch (this.kind)
    {
    case 15: 
    case 16: 
    case 17: 
    case 18: 
    default: 
      ((Observer)this.primary).onNext(paramObject);
      return;
    // Kinds 14 and 21 keep their downstream observer in secondary, because primary holds the
    // disposable reference.
    case 14: 
      ((Observer)this.secondary).onNext(paramObject);
      return;
    case 19: 
      ((Observer)this.primary).onNext(paramObject);
      return;
    // The callback runs before the value is forwarded; if it throws, the error goes through
    // throwIfFatal, then downstream gets onError and the value is dropped.
    case 20: 
      Observer localObserver = (Observer)this.primary;
      try
      {
        ((CallbackSet)this.secondary).callback.accept(paramObject);
      }
      catch (Throwable localThrowable)
      {
        ByteArrayUtils.throwIfFatal(localThrowable);
        localObserver.onError(localThrowable);
        return;
      }
      localObserver.onNext(paramObject);
      return;
    case 21: 
      ((Observer)this.secondary).onNext(paramObject);
      return;
    // A null mapper result throws inside the try, so it reaches onError like a mapper exception;
    // this instance's onError for kind 22 forwards to primary.
    case 22: 
      Object localObject;
      try
      {
        localObject = ((Function2)this.secondary).apply(paramObject);
        Objects.requireNonNull(localObject, "The mapper function returned a null value.");
      }
      catch (Throwable localThrowable)
      {
        ByteArrayUtils.throwIfFatal(localThrowable);
        onError(localThrowable);
        return;
      }
      ((Observer)this.primary).onNext(localObject);
      return;
    }
  }
  
  @Override
  public void onError(Throwable paramThrowable)
  {
    switch (this.kind)
    {
    // The fallback case turns an error into a single onNext of the value held by secondary and
    // signals nothing more here; a null value yields a NullPointerException carrying the original
    // error as its cause.
    default: 
      Observer localObserver = (Observer)this.primary;
      Object localObject = ((DelayedTask)this.secondary).value;
      if (localObject == null)
      {
        NullPointerException localNullPointerException = new NullPointerException("Value supplied was null");
        localNullPointerException.initCause(paramThrowable);
        localObserver.onError(localNullPointerException);
        return;
      }
      localObserver.onNext(localObject);
      return;
    case 14: 
      ((Observer)this.secondary).onError(paramThrowable);
      return;
    // If the error callback itself throws, downstream receives both errors wrapped in one
    // CompositeException instead of the original alone.
    case 19: 
      try
      {
        ((CallbackSet)this.secondary).callback.accept(paramThrowable);
      }
      catch (Throwable localThrowable)
      {
        ByteArrayUtils.throwIfFatal(localThrowable);
        paramThrowable = new CompositeException(paramThrowable, localThrowable);
      }
      ((Observer)this.primary).onError(paramThrowable);
      return;
    case 20: 
      ((Observer)this.primary).onError(paramThrowable);
      return;
    case 21: 
      ((Observer)this.secondary).onError(paramThrowable);
      return;
    case 22: 
      ((Observer)this.primary).onError(paramThrowable);
      return;
    }
  }
  
  @Override
  public void onComplete()
  {
    // Completion goes to the observer that gets the values.
    switch (this.kind)
    {
    case 14: 
    case 21: 
      ((Observer)this.secondary).onComplete();
      return;
    default: 
      ((Observer)this.primary).onComplete();
    }
  }
  
  @Override
  public boolean offer(Object paramObject)
  {
    // Null is refused because poll uses a null return to mean the queue is empty.
    if (paramObject == null) {
      throw new NullPointerException("Null is not a valid element");
    }
    LinkedNode localLinkedNode = new LinkedNode();
    localLinkedNode.value = paramObject;
    ((LinkedNode)((AtomicReference)this.primary).getAndSet(localLinkedNode)).lazySet(localLinkedNode);
    return true;
  }
  
  @Override
  public Object poll()
  {
    // The consumer end is a sentinel whose successor holds the next value; after reading, the
    // value slot is cleared and that successor becomes the new sentinel.
    AtomicReference localAtomicReference = (AtomicReference)this.secondary;
    LinkedNode localLinkedNode1 = (LinkedNode)localAtomicReference.get();
    LinkedNode localLinkedNode2 = (LinkedNode)localLinkedNode1.get();
    if (localLinkedNode2 != null)
    {
      Object localObject1 = localLinkedNode2.value;
      localLinkedNode2.value = null;
      localAtomicReference.lazySet(localLinkedNode2);
      return localObject1;
    }
    // A null successor means empty only when the producer end still points at the sentinel;
    // otherwise poll spins until the pending link appears.
    if (localLinkedNode1 != (LinkedNode)((AtomicReference)this.primary).get())
    {
      // a producer has claimed the next slot but not linked it yet
      LinkedNode localLinkedNode3;
      do
      {
        localLinkedNode3 = (LinkedNode)localLinkedNode1.get();
      } while (localLinkedNode3 == null);
      Object localObject2 = localLinkedNode3.value;
      localLinkedNode3.value = null;
      localAtomicReference.lazySet(localLinkedNode3);
      return localObject2;
    }
    return null;
  }
  
  @Override
  public boolean isEmpty()
  {
    // The queue is empty when both ends point at the same node; for example, after offering A and
    // polling it, both ends sit on A's former node.
    return ((LinkedNode)((AtomicReference)this.secondary).get() == (LinkedNode)((AtomicReference)this.primary).get());
  }
  
  @Override
  public void clear()
  {
    // Polls until a poll returns null or the queue reports empty, discarding each value taken.
    while ((poll() != null) && (!isEmpty())) {}
  }
  
  public void put2(String paramString1, String paramString2)
  {
    ((ArrayMap)this.secondary).put(paramString1, paramString2);
  }
  
  /**
   * paramInt is the number of characters to read from the start of the string, and each pair of
   * characters becomes one byte.
   */
  public byte[] decodeHex(String paramString, int paramInt)
  {
    try
    {
      byte[] arrayOfByte1 = (byte[])this.secondary;
      if (paramString == null) {
        throw new NullPointerException("'str' cannot be null");
      }
      if ((paramInt < 0) || (paramString.length() - paramInt < 0)) {
        throw new IndexOutOfBoundsException("invalid offset and/or length specified");
      }
      // An odd count is rejected before decoding, since the last character would have no partner.
      if ((paramInt & 0x1) != 0) {
        throw new IOException("a hexadecimal encoding must have an even number of characters");
      }
      paramInt >>>= 1;
      byte[] arrayOfByte2 = new byte[paramInt];
      int i = 0;
      int j = 0;
      while (j < paramInt)
      {
        int k = i + 1;
        // Each character is used directly as an index into the 128-entry reverse table.
        int m = arrayOfByte1[paramString.charAt(i)];
        i = k + 1;
        // The high digit is shifted four bits and ORed with the low one: values 10 and 3 give 163,
        // stored as byte -93; a -1 entry on either side keeps the result negative, which triggers
        // the check below.
        k = arrayOfByte1[paramString.charAt(k)] | m << 4;
        if (k < 0) {
          throw new IOException("invalid characters encountered in Hex string");
        }
        arrayOfByte2[j] = ((byte)k);
        j += 1;
      }
      return arrayOfByte2;
    }
    catch (Throwable localThrowable)
    {
      // Every failure, including the checked IOException, is rethrown unchanged through
      // sneakyThrow, so callers can receive checked exceptions this method does not declare.
      throw sneakyThrow(localThrowable);
    }
  }
  
  public void insertLog(Event paramEvent)
  {
    SQLiteDatabase localSQLiteDatabase = ((LogDbHelper)this.primary).getWritableDatabase();
    ContentValues localContentValues = new ContentValues();
    // Each event becomes one row, with its category code stored in the logtype column that
    // queryLogs reads back.
    localContentValues.put("timestamp", Long.valueOf(paramEvent.timestamp));
    localContentValues.put("data", paramEvent.payload);
    localContentValues.put("logtype", paramEvent.category.code);
    localSQLiteDatabase.insert("logs_v2", null, localContentValues);
  }
  
  public KeyData generateKeyset(com.google.crypto.tink.shaded.protobuf.k_2 paramKeyFormat)
    throws GeneralSecurityException
  {
    InternalKeyManager localInternalKeyManager = (InternalKeyManager)this.primary;
    try
    {
      // The format is parsed, validated and turned into a new key before any key data is built, so
      // an invalid format throws before the builder exists.
      KeyFormatFactory localKeyFormatFactory = localInternalKeyManager.keyFactory();
      Y_2 localFormat = localKeyFormatFactory.parseKeyFormat(paramKeyFormat);
      localKeyFormatFactory.validateKeyFormat(localFormat);
      Y_2 localKey = (Y_2)localKeyFormatFactory.createKey(localFormat);
      z_2 localBuilder = KeyData.newBuilder();
      String localTypeUrl = localInternalKeyManager.getKeyType();
      localBuilder.c();
      KeyData.setTypeUrl((KeyData)localBuilder.K, localTypeUrl);
      com.google.crypto.tink.shaded.protobuf.j_2 localValue = ((com.google.crypto.tink.shaded.protobuf.a_2)localKey).c();
      localBuilder.c();
      KeyData.setValue((KeyData)localBuilder.K, localValue);
      RecordVersion localRecordVersion = localInternalKeyManager.keyMaterialType();
      localBuilder.c();
      KeyData.setKeyMaterialType((KeyData)localBuilder.K, localRecordVersion);
      return (KeyData)localBuilder.a();
    }
    catch (I_2 localException)
    {
      // A parse failure of the format is reported as a GeneralSecurityException that keeps the
      // original as its cause.
      throw new GeneralSecurityException("Unexpected proto", localException);
    }
  }
  
  public void notifyConnectionFailure(String paramString)
  {
    // The device id is masked only in the log line; the message itself carries the unmasked id.
    AppLog.info("ConnectionMessenger", "notifyConnectionFailure", PrivacyMask.maskDeviceId(paramString) + ", code=500");
    // Connection failure is sent as message 1002 with arg1 500; disconnection uses 1004 with 600,
    // request failure 1011 with the caller's code and request success 1010 with -1.
    sendMessage(1002, paramString, 500, null);
  }
  
  public void notifyDisconnectionFailure(String paramString)
  {
    AppLog.info("ConnectionMessenger", "notifyDisconnectionFailure", PrivacyMask.maskDeviceId(paramString) + ", code: 600");
    sendMessage(1004, paramString, 600, null);
  }
  
  public void notifyRequestFailure(String paramString, int paramInt)
  {
    AppLog.info("ConnectionMessenger", "notifyRequestFailure", PrivacyMask.maskDeviceId(paramString));
    sendMessage(1011, paramString, paramInt, null);
  }
  
  public void notifyRequestSuccess(String paramString)
  {
    AppLog.info("ConnectionMessenger", "notifyRequestSuccess", PrivacyMask.maskDeviceId(paramString));
    sendMessage(1010, paramString, -1, null);
  }
  
  public void onServiceDisconnected(int paramInt)
  {
    AppLog.info("ContinuityServiceRepository", "bindContinuityService", "onServiceDisconnected reason=" + paramInt);
    ContinuityDiscoveryManager localContinuityDiscoveryManager = (ContinuityDiscoveryManager)this.secondary;
    // The discovery listener is cleared first, the adapter release is scheduled on the main
    // thread, and listeners then receive false on the connection request stream.
    localContinuityDiscoveryManager.discoveryListener = null;
    ContinuityAdapter localContinuityAdapter = (ContinuityAdapter)this.primary;
    Context localContext = localContinuityDiscoveryManager.context;
    ExecutorUtil.executeOnMain(new ExecutorReleaseTask(localContinuityAdapter, localContext, 0));
    localContinuityDiscoveryManager.connectionRequests.emit(Boolean.FALSE);
  }
  
  public byte[] readKeyset()
    throws CharConversionException, FileNotFoundException
  {
    String str = (String)this.secondary;
    try
    {
      // Requires the SharedPreferences form of primary and the key name in secondary; a missing
      // value throws FileNotFoundException.
      String localString = ((SharedPreferences)this.primary).getString(str, null);
      if (localString == null) {
        throw new FileNotFoundException("can't read keyset; the pref value " + str + " does not exist");
      }
      return LogWriter.hexToBytes(localString);
    }
    catch (ClassCastException | IllegalArgumentException localException)
    {
      // A stored value that is not a string or fails hex parsing is reported as a
      // CharConversionException naming the key.
      throw new CharConversionException(TextUtil.concat("can't read keyset; the pref value ", str, " is not a valid hex string"));
    }
  }
  
  public LinkedBlockingQueue queryLogs(String paramString)
  {
    // The same queue is cleared and refilled on every call, so a queue returned earlier loses its
    // contents when this runs again.
    LinkedBlockingQueue localLinkedBlockingQueue = (LinkedBlockingQueue)this.secondary;
    localLinkedBlockingQueue.clear();
    // The given SQL runs as-is and must return the _id, data, timestamp and logtype columns read
    // below.
    Cursor localCursor = ((LogDbHelper)this.primary).getReadableDatabase().rawQuery(paramString, null);
    while (localCursor.moveToNext())
    {
      Event localEvent = new Event();
      localEvent.id = localCursor.getString(localCursor.getColumnIndex("_id"));
      localEvent.payload = localCursor.getString(localCursor.getColumnIndex("data"));
      localEvent.timestamp = localCursor.getLong(localCursor.getColumnIndex("timestamp"));
      String localString = localCursor.getString(localCursor.getColumnIndex("logtype"));
      EventSource localEventSource = EventSource.DEVICE;
      // Only logtype "dvc" maps to DEVICE; any other value is treated as UIX.
      if (!localString.equals("dvc")) {
        localEventSource = EventSource.UIX;
      }
      localEvent.category = localEventSource;
      localLinkedBlockingQueue.add(localEvent);
    }
    localCursor.close();
    return localLinkedBlockingQueue;
  }
  
  public void sendLog()
  {
    PropertyMap localPropertyMap1 = (PropertyMap)this.primary;
    ArrayMap localArrayMap = (ArrayMap)this.secondary;
    // The custom dimensions are flattened into one "cd" property just before sending, so put2
    // calls made after this are not included.
    localPropertyMap1.putProperty("cd", AlgorithmUtils.flatten(AlgorithmUtils.asStringMap(localArrayMap), DepthMode.TWO_DEPTH));
    AnalyticsTracker localAnalyticsTracker1 = AnalyticsTracker.instance;
    HashMap localHashMap1 = null;
    if (localAnalyticsTracker1 == null)
    {
      AlgorithmUtils.warn("call after setConfiguration() method");
      // On "user" builds a default tracker is created when none is configured, under the class
      // lock so only one is made.
      if (Build.TYPE.equals("user")) {
        synchronized (AnalyticsTracker.class)
        {
          if (AnalyticsTracker.instance == null) {
            AnalyticsTracker.instance = new AnalyticsTracker(null, null);
          }
        }
      }
    }
    AnalyticsTracker localAnalyticsTracker2 = AnalyticsTracker.instance;
    PropertyMap localPropertyMap2 = (PropertyMap)this.primary;
    HashMap localHashMap2 = localPropertyMap2.values;
    // Without an "en" property the payload map stays null and only a warning is logged; otherwise
    // "t" and "ts" are added and a copy is taken, so later changes to the builder do not alter the
    // queued log.
    if (!localHashMap2.containsKey("en"))
    {
      AlgorithmUtils.warn("Failure to build Log : Event name cannot be null");
    }
    else
    {
      localPropertyMap2.putProperty("t", "ev");
      localPropertyMap2.putProperty("ts", String.valueOf(System.currentTimeMillis()));
      localHashMap1 = new HashMap(localHashMap2);
    }
    localAnalyticsTracker2.getClass();
    LogWriter.trace("sendLog");
    try
    {
      LogSender localLogSender = localAnalyticsTracker2.sender;
      localLogSender.getClass();
      // The begin and end calls use the same section name and cookie, which is what pairs the two
      // trace markers.
      Trace.beginAsyncSection("Tracker SendLog SingleThreadExecutor", 1468411569);
      ProfileInstallerHelper.getInstance().submitTask(new ConnectionOptions(localLogSender, localHashMap1));
      Trace.endAsyncSection("Tracker SendLog SingleThreadExecutor", 1468411569);
    }
    catch (NullPointerException localNullPointerException) {}
  }
  
  public void sendMessage(int paramInt1, String paramString, int paramInt2, Bundle paramBundle)
  {
    // Sending, and resetting the messenger, happen under the lock held by primary, so a concurrent
    // call cannot send through a messenger that is being cleared.
    synchronized (this.primary)
    {
      if ((Messenger)this.secondary != null)
      {
        Message localMessage = Message.obtain();
        localMessage.what = paramInt1;
        localMessage.arg1 = paramInt2;
        if (paramBundle == null) {
          paramBundle = new Bundle();
        }
        // A caller's bundle is changed in place, gaining the deviceID entry.
        paramBundle.putString("deviceID", paramString);
        localMessage.setData(paramBundle);
        try
        {
          ((Messenger)this.secondary).send(localMessage);
        }
        catch (Exception localException)
        {
          AppLog.error("ConnectionMessenger", "sendMessage", "fail=" + localException.getMessage() + ", reset messenger=" + (Messenger)this.secondary);
          // After a failed send the messenger is dropped, and later calls only log "messenger is
          // null" until secondary is set again.
          this.secondary = null;
        }
        return;
      }
      AppLog.error("ConnectionMessenger", "sendMessage", "messenger is null");
    }
  }
  
  public void subscribeActual(SingleObserver paramSingleObserver)
  {
    // The subscriber is wrapped with the error handler from secondary before subscribing to the
    // task in primary.
    try
    {
      ((Task)this.primary).subscribe(new ErrorResumeObserver(paramSingleObserver, (ErrorHandler)this.secondary));
      return;
    }
    catch (NullPointerException localNullPointerException)
    {
      // A NullPointerException is rethrown as-is, while any other throwable passes throwIfFatal
      // and is then wrapped in a new NullPointerException that keeps it as the cause.
      throw localNullPointerException;
    }
    catch (Throwable localThrowable)
    {
      ByteArrayUtils.throwIfFatal(localThrowable);
      NullPointerException localNullPointerException = new NullPointerException("subscribeActual failed");
      localNullPointerException.initCause(localThrowable);
      throw localNullPointerException;
    }
  }
}
